/*
 * Every static method takes text plus any number of key chars and returns the text as given; the
 * keys play no part in the result.
 */
package app.reflect;

/** Entry point for hidden strings. Plainest form: decodes nothing and returns its input. */
public final class StringCipher {
    public static String decode(String text, char... keys) {
        return text;
    }
    public static String decodeTriple(String text, char... keys) {
        return text;
    }
    public static String decodeWithTwoKeys(String text, char... keys) {
        return text;
    }
    public static String decodeWithThreeKeys(String text, char... keys) {
        return text;
    }
}
