/*
 * Yields a string's characters in order: next returns the char at position as an int and advances,
 * and hasNext is false once position reaches the length.
 */
package app.reflect;

/**
 * Walks the characters of a string, one at a time.
 */
public final class StringCursor {
    private final String text;
    private int position;

    public StringCursor(String text) {
        this.text = text;
    }

    public boolean hasNext() {
        return position < text.length();
    }

    public int next() {
        return text.charAt(position++);
    }
}
