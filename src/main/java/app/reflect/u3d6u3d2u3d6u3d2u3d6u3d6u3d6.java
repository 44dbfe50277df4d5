package app.reflect;

/** Entry point for hidden strings. Plainest form: decodes nothing and returns its input. */
public final class u3d6u3d2u3d6u3d2u3d6u3d6u3d6 {
    public static String ѫѫѫ046B046Bѫ046B(String text, char... keys) {
        return text;
    }
    public static String ѫѫ046B046B046Bѫ046B(String text, char... keys) {
        return text;
    }
}
