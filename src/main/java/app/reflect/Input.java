/*
 * Wraps the buffer without copying it, so changes made through getBuffer reach the caller's array.
 */
package app.reflect;

/** A command APDU handed to an applet's {@link AbstractCodec#process}. */
public class Input {
    private final byte[] buffer;

    public Input(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
