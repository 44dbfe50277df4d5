/*
 * Holds the SDK's start settings as @Property fields with defaults. fromProperties fills them from
 * mce.properties and the server URL, and getters read them. Fields that fromProperties never
 * touches keep their declared defaults: the messaging service, log iterations, iteration duration
 * and buffer size.
 */
package co.ralbevio.mobile.push.sdk.api;

import co.ralbevio.mobile.push.sdk.util.Logger;
import co.ralbevio.mobile.push.sdk.util.MceProperties;
import co.ralbevio.mobile.push.sdk.util.property.Property;

/**
 * The SDK's start configuration. Stored as JSON through PropertyContainerJsonTemplate, so every
 * persisted value is a @Property field.
 */
public class MceSdkConfiguration {

    public enum MessagingService { fcm }

    @Property
    private String appKey;
    @Property
    private String senderId;
    @Property
    private String baseUrl;
    /**
     * fcm is the enum's only value, so this default is also the only possible setting.
     */
    @Property
    private MessagingService messagingService = MessagingService.fcm;
    @Property
    private boolean messagingEnabled = true;
    /**
     * Default error, kept when mce.properties gives no log level.
     */
    @Property
    private Logger.LogLevel logLevel = Logger.LogLevel.error;
    @Property
    private boolean logFile;
    @Property
    private int logIterations = 1;
    @Property
    private int logIterationDurationInHours = 1;
    @Property
    private int logBufferSize = 10;
    @Property
    private boolean sessionsEnabled = true;
    /**
     * Default 20 minutes: 20 * 60 * 1000 = 1,200,000 ms.
     */
    @Property
    private long sessionTimeoutInMillis = 20 * 60 * 1000L;
    @Property
    private boolean groupByAttribution;

    /**
     * Every field takes its declared default; appKey, senderId and baseUrl stay null.
     */
    public MceSdkConfiguration() {
    }

    public MceSdkConfiguration(String appKey, String senderId) {
        this.appKey = appKey;
        this.senderId = senderId;
    }

    /**
     * Builds the configuration from mce.properties: app key, sender id, session settings and logging.
     */
    public static MceSdkConfiguration fromProperties(MceProperties properties, String baseUrl) {
        // The gcm app key becomes appKey, and the project number becomes senderId.
        MceSdkConfiguration configuration = new MceSdkConfiguration(properties.getGcmAppKey(), properties.getGcmProjectNum());
        configuration.baseUrl = baseUrl;
        configuration.messagingEnabled = properties.isEnableGcm();
        if (properties.getLogLevel() != null) {
            configuration.logLevel = properties.getLogLevel();
        }
        configuration.logFile = properties.isLogToFile();
        configuration.sessionsEnabled = properties.isEnableSessionTracking();
        // Converts minutes to milliseconds: 30 minutes gives 1,800,000 ms.
        configuration.sessionTimeoutInMillis = properties.getSessionDurationInMinutes() * 60 * 1000L;
        configuration.groupByAttribution = properties.isGroupByAttribution();
        return configuration;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public MessagingService getMessagingService() {
        return messagingService;
    }

    public boolean isMessagingEnabled() {
        return messagingEnabled;
    }

    public Logger.LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isLogFile() {
        return logFile;
    }

    public int getLogIterations() {
        return logIterations;
    }

    public int getLogIterationDurationInHours() {
        return logIterationDurationInHours;
    }

    public int getLogBufferSize() {
        return logBufferSize;
    }

    public boolean isSessionsEnabled() {
        return sessionsEnabled;
    }

    public long getSessionTimeoutInMillis() {
        return sessionTimeoutInMillis;
    }

    public boolean isGroupByAttribution() {
        return groupByAttribution;
    }

    @Override
    public String toString() {
        // Leaves senderId, the messaging flag and the log-file and iteration settings out of the
        // text.
        return "MceSdkConfiguration{appKey=" + appKey + ", baseUrl=" + baseUrl + ", service=" + messagingService
                + ", logLevel=" + logLevel + ", sessions=" + sessionsEnabled + "}";
    }
}
