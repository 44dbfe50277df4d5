/*
 * Logs through Android's Log at levels set from an SDK configuration, and optionally mirrors
 * entries into rotating files on external cache storage. initLogPersistence reads the
 * configuration once: it sets the level flags, picks or creates a log folder (recorded in
 * SdkPreferences), and builds a LogPersistence. Every entry method checks its level flag, writes
 * tag and message to the console with line breaks replaced, and, when file logging is on and
 * persistence exists, passes the entry to LogPersistence. LogPersistence queues each file write on
 * one background thread and rotates numbered log files by elapsed time, keeping the rotation state
 * in SdkPreferences so it continues across restarts.
 */
package co.ralbevio.mobile.push.sdk.util;

import android.content.Context;
import android.util.Log;

import co.ralbevio.mobile.push.sdk.SdkPreferences;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.MceSdkConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {

    /**
     * Set on the first init call before any setup runs, so a failed setup is not retried by later
     * calls.
     */
    private static boolean logInitiated;
    public static final String LOG_TAG = "@Log";
    private static final int ERROR_LOG_LEVEL = 1;
    private static final int INFO_LOG_LEVEL = 3;
    public static final String LOGGING_FOLDER = "/acoustic-mce-android-sdk/logs";
    private static final int NONE_LOG_LEVEL = 0;
    private static final int VERBOSE_LOG_LEVEL = 4;
    private static final int WARN_LOG_LEVEL = 2;
    /**
     * Maps each LogLevel to a number; setLogLevel(int) enables every flag whose threshold is at or
     * below that number.
     */
    private static final Map<LogLevel, Integer> LEVEL_TO_LEVEL_NUMBER = new HashMap<>();
    /**
     * Stays null until initLogPersistence builds it, which is why every file write checks for null
     * first.
     */
    private static LogPersistence logPersistence;
    private static boolean logErrors = false;
    private static boolean logWarnings = false;
    private static boolean logInfo = false;
    private static boolean logVerbose = false;
    private static boolean logToFile = false;
    /**
     * Prepended to every tag; computed once at class load from the SDK version.
     */
    public static final String TAG = "ACOUSTIC.MCE " + MceSdk.getSdkVerNumber() + " : ";

    static {
        LEVEL_TO_LEVEL_NUMBER.put(LogLevel.none, NONE_LOG_LEVEL);
        LEVEL_TO_LEVEL_NUMBER.put(LogLevel.error, ERROR_LOG_LEVEL);
        LEVEL_TO_LEVEL_NUMBER.put(LogLevel.warn, WARN_LOG_LEVEL);
        LEVEL_TO_LEVEL_NUMBER.put(LogLevel.info, INFO_LOG_LEVEL);
        LEVEL_TO_LEVEL_NUMBER.put(LogLevel.verbose, VERBOSE_LOG_LEVEL);
    }

    /**
     * Returns true only when a new timestamped folder is created under the external cache dir.
     * Reusing the folder stored in preferences still builds persistence but returns false, as do
     * the cases where file logging is off or the folder cannot be made. IOException from opening
     * the files is passed to the caller.
     */
    public static boolean initLogPersistence(Context context, MceSdkConfiguration sdkConfig) throws IOException {
        // Later calls apply none of the configuration and report false.
        if (logInitiated) {
            return false;
        } else {
            logInitiated = true;

            boolean result = true;
            // Level and file flag are applied before any folder checks, so console logging follows
            // the configuration even if file setup fails.
            setLogLevel(sdkConfig.getLogLevel());
            setLogToFile(sdkConfig.isLogFile());
            StringBuilder logErrorBuilder;
            logErrorBuilder = new StringBuilder("MCE SDK Log to File initialization failed:\n");
            // File persistence needs both the file flag and a level other than none.
            if (logToFile && !LogLevel.none.equals(sdkConfig.getLogLevel())) {
                final File logDir;
                final String currentLogFolder;

                // A folder stored by an earlier run takes priority, so that run's files keep
                // growing across restarts.
                currentLogFolder = SdkPreferences.getCurrentLogFolder(context);
                logErrorBuilder.append("Current log folder: ").append(currentLogFolder).append("\n");
                if (currentLogFolder != null) {
                    // The stored path may point at an older external cache location; this maps it
                    // onto the current one, renaming directories where possible.
                    logDir = renameDirectoryIfNeeded(context, new File(currentLogFolder));
                    if (!logDir.exists()) {
                        logErrorBuilder.append("Current log folder does not exist\n");
                        // If the folder can be neither found nor created, the error goes to the
                        // console only, because logPersistence is still null.
                        if (!logDir.mkdirs()) {
                            logErrorBuilder.append("Current log folder failed to create");
                            Logger.e(TAG, logErrorBuilder.toString());
                            return false;
                        }
                    }
                    result = false;
                } else {
                    // getExternalCacheDir can be null when shared storage is not available; that
                    // case falls to the failure branch below.
                    logErrorBuilder.append("External Cache Dir = ").append(context.getExternalCacheDir()).append("\n");
                    if (context.getExternalCacheDir() != null) {
                        final File mceLoggingFolder;
                        final DateFormat df;

                        mceLoggingFolder = new File(context.getExternalCacheDir() + LOGGING_FOLDER);
                        df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                        // Each fresh setup gets its own subfolder, named by the current time in
                        // the year-month-day-hour-minute-second pattern above.
                        logDir = new File(mceLoggingFolder, df.format(new Date(System.currentTimeMillis())));
                        logErrorBuilder.append("Log Folder = ").append(logDir).append("\n");
                        logErrorBuilder.append("Log folder does not exist: ");
                        if (logDir.mkdirs()) {
                            // Storing the absolute path makes the next init take the stored-folder
                            // branch instead of creating another folder.
                            SdkPreferences.setCurrentLogFolder(context, logDir.getAbsolutePath());
                        } else {
                            logErrorBuilder.append(logDir);
                            result = false;
                            Logger.e(TAG, logErrorBuilder.toString());
                            return result;
                        }
                    } else {
                        result = false;
                        Logger.e(TAG, logErrorBuilder.toString());
                        return result;
                    }
                }
                // Negative iteration counts and durations are raised to 0. Hours become
                // milliseconds, so 24 hours gives 24 × 3,600,000 = 86,400,000 ms. A duration of 0
                // turns off time-based rotation inside LogPersistence.
                logPersistence = new LogPersistence(context, Math.max(0, sdkConfig.getLogIterations()), 3600000L * Math.max(0, sdkConfig.getLogIterationDurationInHours()), sdkConfig.getLogBufferSize(), logDir);
            } else {
                result = false;
            }
            return result;
        }
    }

    /**
     * Splits the expected base path (external cache dir plus LOGGING_FOLDER) and the stored path
     * into components and walks them together, starting at index 1 because the leading '/' gives
     * an empty element 0. At each differing component it tries to rename the old prefix directory
     * to the new prefix. Components beyond the new base, such as the timestamp folder, are copied
     * from the stored path. For stored /a/x/logs/T and base /a/y/logs, it renames /a/x to /a/y and
     * returns /a/y/logs/T.
     */
    private static File renameDirectoryIfNeeded(Context context, File persistedLogDir) {
        File logDir;
        File oldDir;
        String[] newElements;
        String[] oldElements;
        StringBuilder suspectedFolder;
        StringBuilder oldSuspectedFolder;
        boolean renamed;
        newElements = new File(context.getExternalCacheDir() + LOGGING_FOLDER).getAbsolutePath().split("/");
        oldElements = persistedLogDir.getAbsolutePath().split("/");
        renamed = false;
        suspectedFolder = new StringBuilder();
        oldSuspectedFolder = new StringBuilder();
        // Components present only in the new base are skipped, so a longer base path is cut to the
        // stored path's depth.
        for (int i = 1; i < newElements.length || i < oldElements.length; i++) {
            if (i < newElements.length && i < oldElements.length) {
                suspectedFolder.append('/').append(newElements[i]);
                oldSuspectedFolder.append('/').append(oldElements[i]);
                if (!newElements[i].equals(oldElements[i])) {
                    logDir = new File(suspectedFolder.toString());
                    oldDir = new File(oldSuspectedFolder.toString());
                    // Keeps true once any rename succeeds; a prefix whose old directory is missing
                    // is not counted.
                    renamed = (oldDir.exists() && oldDir.renameTo(logDir)) || renamed;
                }
            } else if (i < oldElements.length) {
                suspectedFolder.append('/').append(oldElements[i]);
            }
        }
        logDir = new File(suspectedFolder.toString());
        // The preference is rewritten only after a rename succeeded; otherwise the computed path
        // is returned without being stored.
        if (renamed) {
            SdkPreferences.setCurrentLogFolder(context, logDir.getAbsolutePath());
        }
        return logDir;
    }

    /**
     * Builds "[name] <id>: action -> data" and logs it at debug under tag JobLogger with message
     * tag Task. The message ends in " [@{Task}]" and is emitted only when verbose logging is on.
     */
    public static void jobLog(String jobName, int jobId, String action, Object data) {
        StringBuilder builder = new StringBuilder();
        builder.append('[').append(jobName).append("] <").append(jobId).append(">: ").append(action).append(" -> ").append(data);
        Logger.d("JobLogger", Logger.cleanText(builder.toString()), Logger.cleanText("Task"));
    }

    /**
     * Profile entries ignore the level flags; they need only file logging and a built persistence.
     */
    public static void writeToProfile(final String tag, final String message) {
        if (logToFile) {
            if (logPersistence != null) {
                logPersistence.writeToProfile(tag, message);
            }
        }
    }

    //set log level according to one of the pre-set enums
    public static void setLogLevel(LogLevel logLevel) {
        // A null level or one missing from the map leaves the current flags unchanged.
        Integer level = LEVEL_TO_LEVEL_NUMBER.get(logLevel);
        if (level != null) {
            setLogLevel(level);
        }
    }

    // Debug log entry
    public static void d(String tag, String msg) {
        // Debug entries use the verbose flag, since there is no separate debug threshold. The
        // console gets cleaned text, while the file gets the prefixed tag and message as passed
        // in.
        String logTag;
        if (logVerbose) {
            logTag = TAG + tag;
            Log.d(cleanText(logTag), cleanText(msg));
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.DEBUG, logTag, msg);
                }
            }
        }
    }

    // Debug log entry
    public static void d(String tag, String msg, String... messageTags) {
        if (logVerbose) {
            // Message tags are appended in brackets, e.g. tags ("A","B") turn "msg" into "msg
            // [@{A}@{B}]"; an empty tag list gives "msg []".
            d(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"));
        }
    }

    //flush log file
    public static void flush() {
        // Flushes on the calling thread, not through the write queue; an IOException is dropped.
        if (logToFile) {
            if (logPersistence != null) {
                try {
                    logPersistence.flush();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public static void event(LogEvent type, String tag, String msg) {
        // Joins tag and quoted message, e.g. tag "id", msg "ok" gives: id, "ok".
        event(type, tag + ", \"" + msg + "\"");
    }

    //Writes events to the log file
    public static void event(LogEvent type, String msg) {
        // Events ignore the level flags. The priority value event selects the event line format in
        // writeToLog, and the enum name becomes the tag.
        if (logToFile) {
            if (logPersistence != null) {
                logPersistence.writeToLog(event, type.toString(), msg);
            }
        }
    }

    // Debug log entry with exception
    public static void d(String tag, String msg, Throwable error) {
        // The file line joins message and error with " / " and error's toString, omitting the
        // stack trace the console call prints.
        String logTag;
        if (logVerbose) {
            logTag = TAG + tag;
            Log.d(cleanText(logTag), cleanText(msg), error);
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.DEBUG, logTag, msg + (error == null ? "" : (" / " + error)));
                }
            }
        }
    }

    // Debug log entry with exception
    public static void d(String tag, String msg, Throwable error, String... messageTags) {
        if (logVerbose) {
            d(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"), error);
        }
    }

    // Error log entry
    public static void e(String tag, String msg) {
        String logTag;
        // Enabled by any level from error upward.
        if (logErrors) {
            logTag = TAG + tag;
            Log.e(cleanText(logTag), cleanText(msg));
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.ERROR, logTag, msg);
                }
            }
        }
    }

    // Error log entry
    public static void e(String tag, String msg, String... messageTags) {
        if (logErrors) {
            e(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"));
        }
    }

    // Error log entry with exception
    public static void e(String tag, String msg, Throwable error) {
        String logTag;
        if (logErrors) {
            logTag = TAG + tag;
            Log.e(cleanText(logTag), cleanText(msg), error);
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.ERROR, logTag, msg + (error == null ? "" : (" / " + error)));
                }
            }
        }
    }

    // Error log entry with exception
    public static void e(String tag, String msg, Throwable error, String... messageTags) {
        if (logErrors) {
            e(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"), error);
        }
    }

    // Information log entry
    public static void i(String tag, String msg) {
        String logTag;
        // Enabled by info and verbose only.
        if (logInfo) {
            logTag = TAG + tag;
            Log.i(cleanText(logTag), cleanText(msg));
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.INFO, logTag, msg);
                }
            }
        }
    }

    // Information log entry
    public static void i(String tag, String msg, String... messageTags) {
        if (logInfo) {
            i(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"));
        }
    }

    // Information log entry with exception
    public static void i(String tag, String msg, Throwable error) {
        String logTag;
        if (logInfo) {
            logTag = TAG + tag;
            Log.i(cleanText(logTag), cleanText(msg), error);
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.INFO, logTag, msg + (error == null ? "" : (" / " + error)));
                }
            }
        }
    }

    // Information log entry with exception
    public static void i(String tag, String msg, Throwable error, String... messageTags) {
        if (logInfo) {
            i(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"), error);
        }
    }

    // Verbose log entry
    public static void v(String tag, String msg) {
        String logTag;
        if (logVerbose) {
            logTag = TAG + tag;
            Log.v(cleanText(logTag), cleanText(msg));
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.VERBOSE, logTag, msg);
                }
            }
        }
    }

    // Verbose log entry
    public static void v(String tag, String msg, String... messageTags) {
        if (logVerbose) {
            v(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"));
        }
    }

    // Verbose log entry with exception
    public static void v(String tag, String msg, Throwable error) {
        String logTag;
        if (logVerbose) {
            logTag = TAG + tag;
            Log.v(cleanText(logTag), cleanText(msg), error);
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.VERBOSE, logTag, msg + " / " + (error == null ? "" : (" / " + error)));
                }
            }
        }
    }

    // Verbose log entry with exception
    public static void v(String tag, String msg, Throwable error, String... messageTags) {
        if (logVerbose) {
            v(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"), error);
        }
    }

    // Warning log entry
    public static void w(String tag, String msg) {
        String logTag;
        // Enabled by warn, info and verbose.
        if (logWarnings) {
            logTag = TAG + tag;
            Log.w(cleanText(logTag), cleanText(msg));
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.WARN, logTag, msg);
                }
            }
        }
    }

    // Warning log entry
    public static void w(String tag, String msg, String... messageTags) {
        if (logWarnings) {
            w(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"));
        }
    }

    // Warning log entry with exception
    public static void w(String tag, String msg, Throwable error) {
        String logTag;
        if (logWarnings) {
            logTag = TAG + tag;
            Log.w(cleanText(logTag), cleanText(msg), error);
            if (logToFile) {
                if (logPersistence != null) {
                    logPersistence.writeToLog(Log.WARN, logTag, msg + (error == null ? "" : (" / " + error)));
                }
            }
        }
    }

    // Warning log entry with exception
    public static void w(String tag, String msg, Throwable error, String... messageTags) {
        if (logWarnings) {
            w(cleanText(tag), cleanText(msg + " [" + generateTag(messageTags) + "]"), error);
        }
    }

    // Generate tag entry for message log
    private static String generateTag(String... messageTags) {
        // Wraps each message tag as "@{tag}" with no separator; no tags give an empty string.
        StringBuilder tag = new StringBuilder();
        for (String messageTag : messageTags) {
            tag.append("@{").append(messageTag).append("}");
        }
        return tag.toString();
    }

    //Clean the log from Carriage Return and new line characters
    private static String cleanText(String text) {
        // Null and empty input are returned as is. Each CR and LF becomes '_', so "a\r\nb" becomes
        // "a__b" and an entry stays on one console line.
        if (text == null || text.isEmpty()) {
            return text;
        }

        return text.replaceAll("\r", "_").replaceAll("\n", "_");
    }

    /**
     * Thresholds are cumulative: 2 (warn) enables errors and warnings only, and 0 disables every
     * flag.
     */
    private static void setLogLevel(int logLevel) {
        logErrors = (logLevel >= ERROR_LOG_LEVEL);
        logWarnings = (logLevel >= WARN_LOG_LEVEL);
        logInfo = (logLevel >= INFO_LOG_LEVEL);
        logVerbose = (logLevel >= VERBOSE_LOG_LEVEL);
    }

    public static void setLogToFile(boolean logToFile) {
        Logger.logToFile = logToFile;
    }

    public enum LogLevel {
        none, error, warn, info, verbose;

        /**
         * Null input returns null. Only the exact lowercase "debug" maps to verbose. Other strings
         * are lowercased and matched to a constant name, so "WARN" gives warn, while "Debug"
         * becomes "debug", matches no constant and gives none, as any unknown string does.
         */
        public static LogLevel toLogLevel(String s) {
            LogLevel logLevel = null;
            if (s != null) {
                if ("debug".equals(s)) {
                    logLevel = verbose;
                } else {
                    try {
                        logLevel = valueOf(s.toLowerCase());
                    } catch (Exception e) {
                        // do nothing
                    }
                    if (logLevel == null) {
                        logLevel = none;
                    }
                }
            }
            return logLevel;
        }
    }

    public enum LogEvent {
        SDK_REG, MCE_LOC_UPDATE, MCE_SEND_EVENTS, DEVICE_BOOT_COMPLETE, C2DM_REG, C2DM_ERROR, C2DM_MSG
    }

    /**
     * A priority outside Android's Log constants, used only to pick the event line format in
     * writeToLog.
     */
    static final int event = 222;

    /**
     * Owns the open writers and rotation state for one folder. Entry and profile writes run as
     * tasks on a single-thread executor, so lines reach disk in submission order. The constructor
     * and the writer re-enable paths run on the caller's thread.
     */
    private static class LogPersistence {
        private static final String PROFILE_FILE_NAME = "profile.log";
        /**
         * Static, so all instances share one queue.
         */
        private static final ExecutorService logPersistenceQueue = Executors.newSingleThreadExecutor();
        private final Context context;
        private final int numOfIterations;
        private final long iterationDuration;
        private final int logBufferSize;
        private final File logDirectory;
        private BufferedWriter logWriter;
        private BufferedWriter profileWriter;
        /**
         * Zero-based and stored in preferences; the file name uses the value plus one.
         */
        private int currentIteration;
        private Date nextIterationTime;
        private int pendingBufferLines;

        public LogPersistence(Context context, int numberOfIterations, long iterationDuration, int logBufferSize, File logDirectory) throws IOException {
            this.context = context;
            this.numOfIterations = numberOfIterations;
            this.iterationDuration = iterationDuration;
            this.logBufferSize = logBufferSize;
            this.logDirectory = logDirectory;
            // Restoring the iteration and the next rotation time from preferences lets rotation
            // continue across process restarts.
            currentIteration = SdkPreferences.getCurrentLogIteration(context);
            nextIterationTime = new Date(SdkPreferences.getNextLogIterationTime(context));

            File profileFile = getProfileFile(logDirectory);
            boolean append = profileFile.exists();
            // An existing profile file is appended to rather than truncated.
            profileWriter = new BufferedWriter(new FileWriter(profileFile, append));

            // An iteration of -1 means nothing is stored; that, or a passed rotation time, starts
            // a new iteration. Otherwise the current file is reopened for appending.
            if ((currentIteration == -1) || new Date(System.currentTimeMillis()).after(nextIterationTime)) {
                nextIteration();
            } else {
                generateLogWriter(false);
            }
        }

        public void flush() throws IOException {
            if (logWriter != null) {
                logWriter.flush();
            }
        }

        private File getProfileFile(File folder) {
            File output = new File(folder, PROFILE_FILE_NAME);
            // Clearing write permission and then granting it to the owner only leaves the file
            // writable by its owner alone.
            output.setReadOnly();
            output.setWritable(true);
            return output;
        }

        private File getLogFile(final File logDirectory) {
            File output = new File(logDirectory, getLogFileName());
            output.setReadOnly();
            output.setWritable(true);
            return output;
        }

        private String getLogFileName() {
            // Iteration 0 maps to "1.log", iteration 2 to "3.log".
            return (currentIteration + 1) + ".log";
        }

        /**
         * Each profile line is flushed at once. On a write failure the writer is rebuilt only if
         * the file has vanished; otherwise that entry is lost and the writer is kept. A null
         * writer is reopened on the caller's thread before the entry is queued.
         */
        public void writeToProfile(final String tag, final String message) {
            if (profileWriter != null) {
                logPersistenceQueue.submit(() -> {
                    try {
                        // profile file
                        long currentTime = System.currentTimeMillis();
                        String dateStamp = DateFormat.getDateTimeInstance().format(currentTime);
                        profileWriter.write("[" + dateStamp + "] " + tag + " : " + message);
                        profileWriter.newLine();
                        profileWriter.flush();
                    } catch (Exception e) {
                        // Try to regenerate log file
                        File profileFile = getProfileFile(logDirectory);
                        if (!profileFile.exists()) {
                            // File does not exist
                            try {
                                if (logDirectory.exists() || logDirectory.mkdirs()) {
                                    // Folder exists or successfully created
                                    profileWriter = new BufferedWriter(new FileWriter(profileFile, true));
                                } else {
                                    // Unable to create folder, disable log
                                    Logger.e(TAG, "Can't create log folder. Disabling profile logging", e);
                                    profileWriter = null;
                                }
                            } catch (Exception e2) {
                                // Disable logging
                                Logger.e(TAG, "Can't write to profile file. Disabling profile logging", e);
                                profileWriter = null;
                            }
                        }
                    }
                });
            } else {
                // Re-enable the profile log if the folder exists
                if (logDirectory.exists() || logDirectory.mkdirs()) {
                    try {
                        File profileFile = getProfileFile(logDirectory);
                        profileWriter = new BufferedWriter(new FileWriter(profileFile, profileFile.exists()));
                        Log.i(LOG_TAG, "Re-enabling profile logging");
                        // Runs once, since the writer is now non-null and the call takes the
                        // queueing branch.
                        writeToProfile(tag, message);
                    } catch (Exception ignore) {

                    }
                }
            }
        }

        /**
         * Rotation is checked inside the queued task, so the time test and the write happen on the
         * same thread as nextIteration.
         */
        public void writeToLog(final int priority, final String tag, final String message) {
            if (logWriter != null) {
                logPersistenceQueue.submit(() -> {
                    try {
                        long currentTime = System.currentTimeMillis();

                        if (new Date(currentTime).after(nextIterationTime)) {
                            Log.i(LOG_TAG, "Next iteration detected " + Iso8601.toPrintableString(new Date(currentTime)) + " is after " + Iso8601.toPrintableString(nextIterationTime));
                            nextIteration();
                        }
                        // Level lines use the default locale date-time format; event lines use the
                        // fixed pattern below with their own clock reading.
                        String dateStamp = DateFormat.getDateTimeInstance().format(currentTime);
                        switch (priority) {
                            case Log.VERBOSE:
                                logWriter.write(dateStamp + " VERBOSE / " + tag + " " + message);
                                logWriter.newLine();
                                break;
                            case Log.DEBUG:
                                logWriter.write(dateStamp + " DEBUG   / " + tag + " " + message);
                                logWriter.newLine();
                                break;
                            case Log.INFO:
                                logWriter.write(dateStamp + " INFO    / " + tag + " " + message);
                                logWriter.newLine();
                                break;
                            case Log.WARN:
                                logWriter.write(dateStamp + " WARN    / " + tag + " " + message);
                                logWriter.newLine();
                                break;
                            case Log.ERROR:
                                logWriter.write(dateStamp + " ERROR   / " + tag + " " + message);
                                logWriter.newLine();
                                break;
                            case event:
                                logWriter.write("event, " +
                                        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                                .format(new java.util.Date()) +
                                        " , " + tag + " , " + message);
                                logWriter.newLine();
                                break;
                            default:
                                // Nothing to write to log
                                break;
                        }
                        // Lines are counted even for unknown priorities that write nothing. With a
                        // buffer size of 10, the tenth line triggers a flush; a size of 1 or less
                        // flushes after every line.
                        pendingBufferLines += 1;
                        if (pendingBufferLines >= logBufferSize) {
                            pendingBufferLines = 0;
                            logWriter.flush();
                        }
                    } catch (Exception e) {
                        // Try to regenerate log file
                        File logFile = getLogFile(logDirectory);
                        // Only a deleted file causes recovery; any other failure drops that entry
                        // and keeps the writer.
                        if (!logFile.exists()) {
                            // file does not exist
                            try {
                                if (logDirectory.exists() || logDirectory.mkdirs()) {
                                    // Folder exists
                                    generateLogWriter(false);
                                } else {
                                    // Unable to create folder, disable log
                                    Logger.e(LOG_TAG, "Can't create log folder. Disabling logging", e);
                                    // Nulling the writer routes the next entry to the re-enable
                                    // branch below.
                                    logWriter = null;
                                }
                            } catch (Exception e2) {
                                // Disable logging
                                Logger.e(LOG_TAG, "Can't write to log file. Disabling logging", e);
                                logWriter = null;
                            }
                        }
                    }
                });
            } else {
                // Re-enable the log if the folder exists
                if (logDirectory.exists() || logDirectory.mkdirs()) {
                    // Reopens the writer on the caller's thread, appending to a non-empty file,
                    // then queues the entry through the normal branch.
                    if (generateLogWriter(false)) {
                        writeToLog(priority, tag, message);
                    }
                }
            }
        }

        /**
         * Closes the current file and advances modulo the iteration count. With 3 iterations the
         * files cycle 1.log, 2.log, 3.log, then back to 1.log. From -1 the first file is 1.log. A
         * count of 0 keeps reusing 1.log.
         */
        private void nextIteration() throws IOException {
            if (logWriter != null) {
                logWriter.flush();
                logWriter.close();
            }

            // Create new iteration file
            currentIteration = numOfIterations > 0 ? (currentIteration + 1) % numOfIterations : 0;
            File logFile = getLogFile(logDirectory);

            // Overwrite truncates the file being reused, so a cycled file starts empty.
            generateLogWriter(true);
            Log.i(LOG_TAG, "Generating next iteration file " + logFile);

            // Update next iteration time
            pendingBufferLines = 0;

            // A duration of 0 sets the next rotation 3,153,600,000,000 ms ahead, so only a restart
            // with a missing stored iteration starts a new file.
            if (iterationDuration > 0) {
                nextIterationTime = new Date(System.currentTimeMillis() + iterationDuration);
            } else {
                // 100 years
                nextIterationTime = new Date(System.currentTimeMillis() + (100L * 365L * 24L * 3600L * 1000L));
            }
            Log.i(LOG_TAG, "Next iteration time is " + Iso8601.toPrintableString(nextIterationTime));
            // Saved so that a restarted process resumes the same file and deadline.
            SdkPreferences.setCurrentLogIteration(context, currentIteration);
            SdkPreferences.setNextLogIterationTime(context, nextIterationTime.getTime());
        }

        /**
         * Appends only when not told to overwrite and the file already holds data. The writer is
         * assigned before the directory listing, so a null listing makes requireNonNull throw and
         * the method return false with the new writer already set. Messages here go straight to
         * Android Log, not gated by level and not copied to the file.
         */
        private boolean generateLogWriter(boolean overwrite) {
            File logFile = getLogFile(logDirectory);
            try {
                logWriter = new BufferedWriter(new FileWriter(logFile, !overwrite && logFile.length() > 0));
                logWriter.flush();
                Log.i(TAG, "Generated log file: " + logFile);
                for (File f : Objects.requireNonNull(logDirectory.listFiles())) {
                    Log.i(TAG, "Log file: " + f.getName() + " [" + f.length() + "]");
                }
                return true;
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Failed to create log writer " + logFile, e);
                return false;
            }
        }
    }
}
