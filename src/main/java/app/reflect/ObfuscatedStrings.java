/*
 * decode returns text unchanged and ignores every key passed.
 */
package app.reflect;

/** Entry point for hidden strings. Plainest form: decodes nothing and returns its input. */
public final class ObfuscatedStrings {
    public static String decode(String text, char... keys) {
        return text;
    }
}
