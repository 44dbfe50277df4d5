/*
 * Abstract BaseDecoder whose subclasses must turn text and a character into a string.
 */
package app.reflect;

public abstract class TextMapper extends BaseDecoder {
 public abstract String decodeKey(String text, char ch);
}
