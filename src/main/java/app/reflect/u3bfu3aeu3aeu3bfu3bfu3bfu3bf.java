package app.reflect;

/** Key holder for hidden strings. Plainest form: holds no key. */
public final class u3bfu3aeu3aeu3bfu3bfu3bfu3bf {
    public static int Г0413Г04130413Г0413() {
        return 0;
    }
}
