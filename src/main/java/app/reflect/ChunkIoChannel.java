/*
 * Declares a card channel's chunked input and output calls. Each call works on a slice of the
 * caller's buffer given by offset and length, or returns a short taken at an offset. Every call
 * may fail with CardException, and flush takes the buffer's size rather than a length.
 */
package app.reflect;

/**
 * All offsets and lengths are signed shorts, so positions past 32767 in a buffer cannot be
 * addressed through this interface.
 */
public interface ChunkIoChannel
{
    public void sendChunk(byte[] buffer, short bufferOffset, short length) throws CardException;
    public void writeChunk(byte[] buffer, short bufferOffset, short length) throws CardException;
    public short readShort(byte[] buffer, short bufferOffset) throws CardException;
    public short readShortAt(byte[] buffer, short bufferOffset) throws CardException;
    public short readStatus(byte[] buffer, short bufferOffset) throws CardException;
    public void flush(byte[] buffer, short bufferOffset, short buffersize) throws CardException;
}
