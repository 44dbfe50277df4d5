/*
 * Holds the shared secret and the binding data as private copies, cloning them on construction and
 * on every read, so no caller can change the stored bytes.
 */
package app.reflect;

/** What both ends of a secure session agreed on: a shared secret and the data that binds it to this session. */
public class SessionContext {
    private final byte[] sharedSecret;
    private final byte[] context;

    public SessionContext(byte[] sharedSecret, byte[] context) {
        // A null argument throws NullPointerException at the clone.
        this.sharedSecret = sharedSecret.clone();
        this.context = context.clone();
    }

    public byte[] getSharedSecret() {
        return sharedSecret.clone();
    }

    public byte[] getContext() {
        return context.clone();
    }
}
