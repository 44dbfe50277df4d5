/*
 * One-method callback receiving each encoded message as a byte array.
 */
package app.reflect;

/** Where encoded messages go: each message is handed over as the bytes its writeTo produced. */
public interface PacketSink {
    void accept(byte[] packet);
}
