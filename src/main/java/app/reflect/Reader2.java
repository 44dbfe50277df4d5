/*
 * An unchecked exception holding a short reason code that setReason can change after construction.
 * throwIt and fail both throw a new one with the given reason.
 */
package app.reflect;

/** A status-word failure of the card runtime: unchecked, carrying a reason code. */
public class Reader2 extends RuntimeException {
    private short reason;

    public Reader2(short reason) {
        // The message fixes the reason at construction; a later setReason changes getReason but
        // not the message.
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }

    public void setReason(short reason) {
        this.reason = reason;
    }

    public static void throwIt(short reason) {
        throw new Reader2(reason);
    }

    public static void fail(short reason) {
        throw new Reader2(reason);
    }
}
