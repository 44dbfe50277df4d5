package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class u3bfu3aeu3bfu3bfu3bfu3bfu3bf {
    public static int ГГГ0413ГГ0413() {
        return 0;
    }
}
