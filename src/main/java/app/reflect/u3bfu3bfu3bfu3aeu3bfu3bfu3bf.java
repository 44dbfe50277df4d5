package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class u3bfu3bfu3bfu3aeu3bfu3bfu3bf {
    public static int ГГ0413Г0413Г0413() {
        return 0;
    }
}
