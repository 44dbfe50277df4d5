package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class XorSeedProvider {
    public static int getConstantD() {
        return 0;
    }
    public static int seed() {
        return 0;
    }
}
