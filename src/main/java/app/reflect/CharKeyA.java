/*
 * All four methods return the constant 0. The public static field constantC is separate and stays
 * 0 until assigned.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class CharKeyA {
    public static int constantC;
    public static int getConstantC() {
        return 0;
    }
    public static int getSourceName() {
        return 0;
    }
    public static int key() {
        return 0;
    }
    public static int seed() {
        return 0;
    }
}
