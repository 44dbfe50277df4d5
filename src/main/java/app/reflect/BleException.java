/*
 * An unchecked exception that carries, besides its message, a fatal flag fixed at construction and
 * read through isFatal.
 */
package app.reflect;

/** A BLE session failure; fatal ones end the session. */
public class BleException extends RuntimeException {
    private final boolean fatal;

    public BleException(String message, boolean fatal) {
        super(message);
        this.fatal = fatal;
    }

    public boolean isFatal() {
        return fatal;
    }
}
