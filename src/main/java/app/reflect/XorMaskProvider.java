package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class XorMaskProvider {
    public static int getConstantB() {
        return 0;
    }
    public static int mask() {
        return 0;
    }
}
