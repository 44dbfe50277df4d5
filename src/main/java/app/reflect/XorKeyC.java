package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class XorKeyC {
    public static int getConstantD() {
        return 0;
    }
    public static int key() {
        return 0;
    }
}
