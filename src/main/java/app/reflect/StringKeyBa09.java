/*
 * Keeps no state; its one static accessor always gives the same int.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class StringKeyBa09 {
    public static int key() {
        return 0;
    }
}
