/*
 * A plain data holder with public boxed fields, so any of them may be null when a log line lacks
 * that detail.
 */
package com.brivono.fs.trframework;

/** One debug log line as handed to the app. */
public class TRLogEntry {
    public Long timestamp;
    public Long severity;
    public String app;
    public String category;
    public String action;
    public String logMessage;
    public Long keySerialNumber;
    public Long deviceSerialNumber;
    public String otherContext;
    public String machineName;
    public Long actionDuration;
    public String formattedLogLine;
}
