/*
 * Implementations load the stored state, replace it with new pages, or erase it.
 */
package app.reflect;

/** Where the vault's pages are kept between connections. */
public interface DigestStateSource {
    Payload loadState();

    /** Stores the pages; true when they differ from what was stored. */
    boolean updateDigest(byte[][] pages);

    void clear();
}
