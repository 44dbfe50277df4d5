/*
 * Represents one debug log record that can be stored in table tr_debug_log, exported as JSON, or
 * turned into a TRLogEntry. Severity is held as a Level enum, stored as its integer value, and
 * mapped back through Level.intToLevel when a row is read. toString gives a one-line form, and
 * toLogEntry copies every field plus that line. The row id is assigned by the database through an
 * autoincrement column, and update or delete targets use it.
 */
package com.brivono.fs.trframework;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

class TRDebugLogV1 implements DatabaseRecord, JsonModel {

    /**
     * Database row id; stays null until set, for example from fillFromCursor, and getWhereArgs
     * depends on it.
     */
    private Long recordId;

    private Long timestamp;
    private Level severity;
    private String app;
    private String category;
    private String action;
    private String logMessage;
    private Long keySerialNumber;
    private Long deviceSerialNumber;
    private String otherContext;
    private String machineName;
    private Long actionDuration;

    public TRDebugLogV1() {}

    /**
     * Copies each field across and also stores the toString line. Severity is unboxed through
     * intVal, so it must be set before this is called.
     */
    public final TRLogEntry toLogEntry() {
        TRLogEntry entry = new TRLogEntry();

        entry.timestamp = timestamp;
        entry.severity = (long) severity.intVal();
        entry.app = app;
        entry.category = category;
        entry.action = action;
        entry.logMessage = logMessage;
        entry.keySerialNumber = keySerialNumber;
        entry.deviceSerialNumber = deviceSerialNumber;
        entry.otherContext = otherContext;
        entry.machineName = machineName;
        entry.actionDuration = actionDuration;
        entry.formattedLogLine = toString();

        return entry;
    }

    /**
     * Each level carries the integer kept in the severity column; the values run from All 0 to
     * Debug 4.
     */
    public enum Level {
        All(0),
        Error(1),
        Warning(2),
        Info(3),
        Debug(4);

        private int value;

        private Level(int val) {
            value = val;
        }

        /**
         * Maps a stored integer back to a level; any value outside 0 to 3 becomes Debug, for
         * example 7 gives Debug.
         */
        public static Level intToLevel(int val) {
            switch (val) {
                case 0:
                    return All;
                case 1:
                    return Error;
                case 2:
                    return Warning;
                case 3:
                    return Info;
                case 4:
                default:
                    return Debug;
            }
        }

        public final int intVal() {
            return value;
        }
    }

    /**
     * Writes the record with capitalized key names and the timestamp formatted by DateHelper.
     * Unlike toContentValues, it leaves out the record id.
     */
    @Override
    public final JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "EntryDate", DateHelper.formatTimestamp(getTimestamp()));
        JsonUtils.put(json, "Severity", getSeverity());
        JsonUtils.put(json, "App", getApp());
        JsonUtils.put(json, "Category", getCategory());
        JsonUtils.put(json, "Action", getAction());
        JsonUtils.put(json, "LogMessage", getLogMessage());
        JsonUtils.put(json, "KeySerialNumber", getKeySerialNumber());
        JsonUtils.put(json, "DeviceSerialNumber", getDeviceSerialNumber());
        JsonUtils.put(json, "OtherContext", getOtherContext());
        JsonUtils.put(json, "MachineName", getMachineName());
        JsonUtils.put(json, "ActionDuration", getActionDuration());
        return json;
    }

    ;

    @Override
    public String toString() {
        try {
            // Formats in the default time zone with millisecond precision. A null timestamp fails
            // when unboxed for Date and drops to the catch below.
            String date = DateHelper.formatDate(new Date(timestamp), "yyyy-MM-dd HH:mm:ss.SSS", TimeZone.getDefault());
            // For example, severity Warning, category "ble", action "scan" and message "timeout"
            // give "<date>, W/ble:scan, timeout".
            return String.format(Locale.US, "%s, %s/%s:%s, %s", date, levelToString(severity), category, action, logMessage);
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * All is spelled out while the other levels become one letter; the default branch prints the
     * numeric value.
     */
    public static final String levelToString(Level level) {
        switch (level) {
            case All:
                return "All";
            case Error:
                return "E";
            case Warning:
                return "W";
            case Info:
                return "I";
            case Debug:
                return "D";
            default:
                return String.valueOf(level.intVal());
        }
    }

    public Long getActionDuration() {
        return actionDuration;
    }

    public String getAction() {
        return action;
    }

    public String getApp() {
        return app;
    }

    public String getCategory() {
        return category;
    }

    public Long getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public Long getRecordId() {
        return recordId;
    }

    public Long getKeySerialNumber() {
        return keySerialNumber;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public String getMachineName() {
        return machineName;
    }

    public String getOtherContext() {
        return otherContext;
    }

    public Level getSeverity() {
        return severity;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setActionDuration(Long actionDuration) {
        this.actionDuration = actionDuration;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDeviceSerialNumber(Long deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setRecordId(Long id) {
        this.recordId = id;
    }

    public void setKeySerialNumber(Long keySerialNumber) {
        this.keySerialNumber = keySerialNumber;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public void setOtherContext(String otherContext) {
        this.otherContext = otherContext;
    }

    public void setSeverity(Level severity) {
        this.severity = severity;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public final String getTableName() {
        return "tr_debug_log";
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Each column key here matches a name in getColumnNames; the severity is written as its
        // integer value.
        ContentValuesHelper.putLong(cv, "id", getRecordId());
        ContentValuesHelper.putLong(cv, "timestamp", getTimestamp());
        ContentValuesHelper.putInteger(cv, "severity", getSeverity().intVal());
        ContentValuesHelper.putString(cv, "app", getApp());
        ContentValuesHelper.putString(cv, "category", getCategory());
        ContentValuesHelper.putString(cv, "action", getAction());
        ContentValuesHelper.putString(cv, "log_message", getLogMessage());
        ContentValuesHelper.putLong(cv, "key_serial", getKeySerialNumber());
        ContentValuesHelper.putLong(cv, "device_serial", getDeviceSerialNumber());
        ContentValuesHelper.putString(cv, "other_context", getOtherContext());
        ContentValuesHelper.putString(cv, "machine_name", getMachineName());
        ContentValuesHelper.putLong(cv, "action_duration", getActionDuration());
        return cv;
    }

    ;

    @Override
    public String[] getColumnTypes() {
        // Twelve types matched by index with the twelve names in getColumnNames; the id column is
        // the autoincrement primary key.
        return new String[] { "INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER(8)", "INTEGER(4)", "TEXT", "TEXT", "TEXT", "TEXT", "INTEGER(8)", "INTEGER(8)",
                "TEXT", "TEXT", "INTEGER(8)" };
    }

    @Override
    public String[] getColumnNames() {
        return new String[] { "id", "timestamp", "severity", "app", "category", "action", "log_message", "key_serial", "device_serial", "other_context",
                "machine_name", "action_duration" };
    }

    @Override
    public final String getPrimaryKey() {
        // Null here, while getWhereClause and getWhereArgs still match on "id".
        return null;
    }

    @Override
    public final String getWhereClause() {
        // Matches on the id column directly, with the record id bound as the argument from
        // getWhereArgs.
        return String.format("%s = ?", "id");
    }

    @Override
    public final String[] getWhereArgs() {
        // String.valueOf turns a null record id into the text "null", so recordId must be set for
        // this to target a row.
        return new String[] { String.valueOf(getRecordId()) };
    }

    @Override
    public void fillFromCursor(Cursor c) {
        // Columns are looked up by name, so the order of columns in the query does not matter. The
        // severity integer is mapped back through intToLevel.
        setRecordId(c.getLong(c.getColumnIndex("id")));
        setTimestamp(c.getLong(c.getColumnIndex("timestamp")));
        setSeverity(Level.intToLevel(c.getInt(c.getColumnIndex("severity"))));
        setApp(c.getString(c.getColumnIndex("app")));
        setCategory(c.getString(c.getColumnIndex("category")));
        setAction(c.getString(c.getColumnIndex("action")));
        setLogMessage(c.getString(c.getColumnIndex("log_message")));
        setKeySerialNumber(c.getLong(c.getColumnIndex("key_serial")));
        setDeviceSerialNumber(c.getLong(c.getColumnIndex("device_serial")));
        setOtherContext(c.getString(c.getColumnIndex("other_context")));
        setMachineName(c.getString(c.getColumnIndex("machine_name")));
        setActionDuration(c.getLong(c.getColumnIndex("action_duration")));
    }
}
