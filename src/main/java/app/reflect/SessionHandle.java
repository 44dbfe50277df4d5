/*
 * An immutable holder of a long session id, fixed at construction; DEFAULT is one shared instance
 * carrying id 0.
 */
package app.reflect;

/** Names the reader session events belong to; DEFAULT is the session of NFC and network openings. */
public final class SessionHandle {
    public static final SessionHandle DEFAULT = new SessionHandle(0L);

    private final long sessionId;

    public SessionHandle(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }
}
