package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class ThirdKeySource {
    public static int getKey() {
        return 0;
    }
}
