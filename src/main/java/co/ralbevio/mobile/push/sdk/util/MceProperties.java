package co.ralbevio.mobile.push.sdk.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * class to describe Mce Properties
 */
public class MceProperties {

	/**
	 * Holds the first instance built by load; later calls return it without reading the asset file
	 * again.
	 */
	private static MceProperties mceProperties;

	private static final String PROPERTIES_NAME = "mce.properties";
	private boolean enableSessionTracking;
	private int sessionDurationInMinutes;
	private boolean enableClickEvents;
	private boolean enableGcm;
	private boolean enableAdm;
	private String gcmAppKey;
	private String admAppKey;
	private String gcmProjectNum;
	private boolean logToFile;
	private Logger.LogLevel logLevel;
	private boolean groupByAttribution;
	private String serverUrl;

	/**
	 *
	 * @return boolean if the session tracking is enabled
	 */
	public boolean isEnableSessionTracking() {
		return enableSessionTracking;
	}

	/**
	 *
	 * @param enableSessionTracking
	 * 							String, or null to use defaultValue
	 */
	public void setEnableSessionTracking(String enableSessionTracking, boolean defaultValue) {
		// Boolean.valueOf yields true only for "true" in any case; any other non-null text such as
		// "yes" gives false, not the default.
		this.enableSessionTracking = enableSessionTracking != null ? Boolean.valueOf(enableSessionTracking) : defaultValue;
	}

	/**
	 *
	 * @return the session Duration in Minutes
	 */
	public int getSessionDurationInMinutes() {
		return sessionDurationInMinutes;
	}

	/**
	 *
	 * @param sessionDurationInMinutes
	 * 								String, or null to use defaultValue
	 */
	public void setSessionDurationInMinutes(String sessionDurationInMinutes, int defaultValue) {
		// A parsed value below 1 is raised to 1, so "0" or "-5" gives a one-minute session; a
		// non-numeric value throws NumberFormatException out of loadFromFile.
		this.sessionDurationInMinutes = sessionDurationInMinutes != null ?
				Math.max(Integer.valueOf(sessionDurationInMinutes), 1): defaultValue;
	}

	/**
	 *
	 * @return boolean if the click tracking is enabled
	 */
	public boolean isEnableClickEvents() {
		return enableClickEvents;
	}

	/**
	 *
	 * @param enableClickEvents
	 * 							String, or null to use defaultValue
	 */
	public void setEnableClickEvents(String enableClickEvents, boolean defaultValue) {
		this.enableClickEvents = enableClickEvents != null ? Boolean.valueOf(enableClickEvents) : defaultValue;
	}

	/**
	 *
	 * @return boolean if the gcm is enabled
	 */
	public boolean isEnableGcm() {
		return enableGcm;
	}

	/**
	 *
	 * @param enableGcm
	 * 							String, or null to use defaultValue
	 */
	private void setEnableGcm(String enableGcm, boolean defaultValue) {
		this.enableGcm = enableGcm != null ? Boolean.valueOf(enableGcm) : defaultValue;
	}

	/**
	 *
	 * @return boolean if the adm is enabled
	 */
	public boolean isEnableAdm() {
		return enableAdm;
	}

	/**
	 *
	 * @param enableAdm
	 * 							String, or null to use defaultValue
	 */
	private void setEnableAdm(String enableAdm, boolean defaultValue) {
		this.enableAdm = enableAdm != null ? Boolean.valueOf(enableAdm) : defaultValue;
	}

	/**
	 *
	 * @return String admAppKey
	 */
	public String getAdmAppKey() {
		return admAppKey;
	}

	/**
	 *
	 * @param admAppKey
	 *            String
	 */
	private void setAdmAppKey(String admAppKey) {
		this.admAppKey = admAppKey;
	}

	/**
	 *
	 * @return String gcmAppKey
	 */
	public String getGcmAppKey() {
		return gcmAppKey;
	}

	/**
	 *
	 * @param gcmAppKey
	 *            String
	 */
	private void setGcmAppKey(String gcmAppKey) {
		this.gcmAppKey = gcmAppKey;
	}

	/**
	 *
	 * @return String gcmProjectNum
	 */
	public String getGcmProjectNum() {
		return gcmProjectNum;
	}

	/**
	 *
	 * @param gcmProjectNum
	 *            String
	 */
	private void setGcmProjectNum(String gcmProjectNum) {
		this.gcmProjectNum = gcmProjectNum;
	}

	/**
	 *
	 * @return booleans true if logging to a file is allowed; false otherwise.
	 */
	public boolean isLogToFile() {
		return logToFile;
	}

	/**
	 * setter; permits logging to a file
	 *
	 * @param logToFile
	 */
	private void setLogToFile(boolean logToFile) {
		this.logToFile = logToFile;
	}

	/**
	 *
	 * @return boolean grouping by attribution is allowed
	 */
	public boolean isGroupByAttribution() {
		return groupByAttribution;
	}

	/**
	 * setter; permits grouping by attribution
	 *
	 * @param groupByAttribution
	 */
	private void setGroupByAttribution(boolean groupByAttribution) {
		this.groupByAttribution = groupByAttribution;
	}

	/**
	 *
	 * @return the push server's base URL, or null when not set
	 */
	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 *
	 * @return LogLevel current log level
	 */
	public Logger.LogLevel getLogLevel() {
		return logLevel;
	}

	/**
	 *
	 * @param level
	 *            LogLevel
	 */
	private void setLogLevel(Logger.LogLevel level) {
		this.logLevel = level;
	}

	/**
	 *
	 * @param context
	 *            Context
	 * @return MceProperties read from the assets properties file
	 */
	private static MceProperties loadFromFile(Context context) {
		// Starts from the private constructor, so fields with no property keep its values: log
		// level error, log to file false, session duration 20 replaced only if set.
		InputStream is = null;
		MceProperties properties;
		try {
			AssetManager am = context.getResources().getAssets();
			is = am.open(PROPERTIES_NAME);
			Properties props = new Properties();
			props.load(is);

			properties = new MceProperties();
			properties.setEnableSessionTracking(props.getProperty("session.tracking"), true);
			properties.setSessionDurationInMinutes(props.getProperty("session.duration"), 20);
			properties.setEnableGcm(props.getProperty("enable.gcm"), true);
			properties.setGcmAppKey(props.getProperty("gcm.app.key"));
			properties.setGcmProjectNum(props.getProperty("gcm.project.number"));
			properties.setEnableAdm(props.getProperty("enable.adm"), false);
			properties.setAdmAppKey(props.getProperty("adm.app.key"));
			properties.serverUrl = props.getProperty("server.url");
			String logFile = props.getProperty("logfile");
			if ( logFile != null ) {
				try {
					// Boolean.parseBoolean never throws, so this catch only keeps the pattern of
					// the neighbouring blocks.
					properties.setLogToFile(Boolean.parseBoolean(logFile));
				} catch (Exception e) {
					
				}
			}
			String logLevel = props.getProperty("loglevel");
			if ( logLevel != null ) {
				try {
					// The value is lowercased before lookup, so "ERROR" finds the constant error;
					// a name with no matching constant leaves the level at error.
					properties.setLogLevel(Logger.LogLevel.valueOf(logLevel.toLowerCase()));
				} catch (Exception e) {
					
				}
			}
			String groupByAttribution = props.getProperty("groupByAttribution");
			if ( groupByAttribution != null ) {
				try {
					properties.setGroupByAttribution(Boolean.parseBoolean(groupByAttribution));
				} catch (Exception e) {
					
				}
			}
		} catch (IOException e) {
			// A missing or unreadable asset file becomes an unchecked exception; the message names
			// a different file than PROPERTIES_NAME.
			throw new IllegalArgumentException(
					"Error loading MceConfig.json file", e);
		} finally {
			// Closing runs whether loading succeeded or failed; a failure while closing is ignored
			// so it cannot hide the result or the original error.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
		return properties;
	}

	public MceProperties(String gcmAppKey, String gcmProjectNum,
						 boolean enableSession, int sessionDurationInMinutes) {
		this(gcmAppKey, gcmProjectNum, enableSession, sessionDurationInMinutes, Logger.LogLevel.error.name(), false);
	}

	public MceProperties(String gcmAppKey, String gcmProjectNum,
			boolean enableSession) {
		this(gcmAppKey, gcmProjectNum, enableSession, 20);
	}

	public MceProperties(String gcmAppKey, String gcmProjectNum) {
		this(gcmAppKey, gcmProjectNum, true);
	}

	/**
	 * Session duration is clamped to at least 1 here too, and an unknown or null log level name
	 * falls back to error rather than failing.
	 */
	public MceProperties(String gcmAppKey, String gcmProjectNum,
						 boolean enableSession, int sessionDurationInMinutes,
						 String logLevel, boolean logToFile) {
		this.gcmAppKey = gcmAppKey;
		this.gcmProjectNum = gcmProjectNum;
		enableGcm = true;
		enableSessionTracking = enableSession;
		this.sessionDurationInMinutes = Math.max(sessionDurationInMinutes, 1);
		if ( logLevel != null ) {
			try {
				// Unlike loadFromFile, this lookup is case sensitive, so "ERROR" falls back to
				// error only by accident of the default.
				this.logLevel = Logger.LogLevel.valueOf(logLevel);
			} catch (Exception e ) {
				this.logLevel = Logger.LogLevel.error;
			}
		} else {
			this.logLevel = Logger.LogLevel.error;
		}
		this.logToFile = logToFile;
	}

	private MceProperties() {
		this(null, null);
	}

    /**
	 * load and return saved properties
	 *
	 * @return the loaded MceProperties instance
	 */
	public synchronized static MceProperties load(Context context) {
		MceProperties properties;
		if (mceProperties != null) {
			properties = mceProperties;
		} else {
			properties = loadFromFile(context);
			mceProperties = properties;
		}
		return properties;
	}
}
