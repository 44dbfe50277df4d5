/*
 * Offers fifteen decode variants with one shared signature, text plus a variable list of key
 * chars. Each returns the text as given, without using the keys. No method keeps state, so all can
 * be called from any thread.
 */
package app.reflect;

/** Entry point for hidden strings. Plainest form: decodes nothing and returns its input. */
public final class StringDecoder {
    /**
     * Like every method below, this returns the same reference it was given, so a null text comes
     * back null.
     */
    public static String decode(String text, char... keys) {
        return text;
    }
    public static String decodeText(String text, char... keys) {
        return text;
    }
    public static String decodeName(String text, char... keys) {
        return text;
    }
    public static String decodeNameWide(String text, char... keys) {
        return text;
    }
    public static String decodePair(String text, char... keys) {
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
    public static String decodeExtended(String text, char... keys) {
        return text;
    }
    public static String decodeNameExtended(String text, char... keys) {
        return text;
    }
    public static String decodeFromTwoKeys(String text, char... keys) {
        return text;
    }
    public static String decodeFromThreeKeys(String text, char... keys) {
        return text;
    }
    public static String decodeTwoKeys(String text, char... keys) {
        return text;
    }
    public static String decodeThreeKeys(String text, char... keys) {
        return text;
    }
    public static String decodeLongName(String text, char... keys) {
        return text;
    }
    /**
     * Builds a new empty array on each call, so no caller shares a table with another.
     */
    public static char[] getCharTable() {
        return new char[0];
    }
}
