package app.reflect;

/** A source of one secret key, derived once and kept until refreshed. */
public abstract class KeyBase {
    /** The key of a source that has none yet. */
    public static final byte[] blankKey = new byte[32];

    private byte[] key;

    /** Derives the key afresh. */
    public abstract byte[] deriveKey();

    public synchronized byte[] getKey() {
        if (key == null) {
            key = deriveKey();
        }
        return key == null ? null : key.clone();
    }

    /** Forgets the key, so the next use derives it again. */
    public synchronized void refresh() {
        key = null;
    }

    /** Key holder for hidden strings. Plainest form: holds no key. */
    public static int base() {
        return 0;
    }
}
