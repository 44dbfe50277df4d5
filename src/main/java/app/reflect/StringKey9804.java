/*
 * A single static accessor, with no state, that returns one fixed int each time.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class StringKey9804 {
    public static int key() {
        return 0;
    }
}
