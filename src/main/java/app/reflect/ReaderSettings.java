/*
 * Four constants, each carrying a fixed lowercase label in a public final field.
 */
package app.reflect;

/** The timers of a reader session ({@link ReaderSessionController}). */
public enum ReaderSettings {
    SCAN_KEY("scan"),
    CONNECT_KEY("connect"),
    READ_KEY("read"),
    RETRY_KEY("retry");

    public final String label;

    ReaderSettings(String label) {
        this.label = label;
    }
}
