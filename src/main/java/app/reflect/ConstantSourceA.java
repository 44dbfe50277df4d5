/*
 * Three static accessors that always return 0, beside a public field constantD that they never
 * read.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class ConstantSourceA {
    public static int constantD;
    public static int getConstantC() {
        return 0;
    }
    public static int getConstantD() {
        return 0;
    }
    public static int seed() {
        return 0;
    }
}
