/*
 * Pairs the stored page arrays with their digest. Both are kept and returned as passed, without
 * copying, so outside changes to the arrays show through the getters.
 */
package app.reflect;

/** The vault as stored: its pages, and the digest they were stored with (null when nothing is stored). */
public final class Payload {
    private final byte[][] chunks;
    private final byte[] digest;

    public Payload(byte[][] chunks, byte[] digest) {
        this.chunks = chunks;
        this.digest = digest;
    }

    public byte[][] getChunks() {
        return chunks;
    }

    public byte[] getDigest() {
        return digest;
    }
}
