/*
 * getConstantC always returns zero; the class keeps no fields or state.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class OblivionGlow {
    public static int getConstantC() {
        return 0;
    }
}
