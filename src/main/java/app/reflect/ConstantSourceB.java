/*
 * Three static accessors that always return 0, beside a public field constantA that they never
 * read.
 */
package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class ConstantSourceB {
    public static int base() {
        return 0;
    }
    public static int constantA;
    public static int getConstantA() {
        return 0;
    }
    public static int getConstantD() {
        return 0;
    }
}
