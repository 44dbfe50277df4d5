/*
 * Holds one static accessor, seed(), which always returns 0.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class DecoderSeedAlpha {
    public static int seed() {
        return 0;
    }
}
