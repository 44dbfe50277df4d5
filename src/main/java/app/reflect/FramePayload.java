/*
 * Implementers expose the bytes and the type byte that a DATA frame carries.
 */
package app.reflect;

/** Data sent in one DATA frame, after its type byte. */
public interface FramePayload {
    byte[] getData();

    byte getType();
}
