/*
 * Exposes the page count, and copies one page from a start offset into the caller's buffer.
 */
package app.reflect;

/** The applet's file system as pages: page 0 holds 512 bytes, the others 32767. */
public interface ChannelBase {
    short getPageCount();

    /** Copies the page, from the offset on, into the buffer. */
    void readPage(short page, short offset, byte[] buffer);
}
