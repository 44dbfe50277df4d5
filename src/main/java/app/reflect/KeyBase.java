/*
 * getKey always calls deriveKey, so a subclass decides whether each call returns a stored key or
 * computes a new one; refresh does nothing in this base class.
 */
package app.reflect;

/** A source of one secret key. */
public abstract class KeyBase {
    /** The key of a source that has none yet. */
    public static final byte[] blankKey = new byte[32];

    /** Derives the key. */
    public abstract byte[] deriveKey();

    public byte[] getKey() {
        return deriveKey();
    }

    /** Renews whatever the key is derived from; the base source has nothing to renew. */
    public void refresh() {
    }

    /** Key holder for hidden strings. Plainest form: holds no key. */
    public static int base() {
        return 0;
    }
}
