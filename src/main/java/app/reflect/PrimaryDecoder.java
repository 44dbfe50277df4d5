/*
 * Both methods return base unchanged and ignore the two chars. Neither is final, so subclasses can
 * override either.
 */
package app.reflect;

/**
 * Base of the two-key decoders. Plainest form: it decodes nothing and returns its input.
 */
public abstract class PrimaryDecoder extends StringTransform {
    public String decode(String base, char first, char second) {
        return base;
    }

    public String decodePair(String base, char first, char second) {
        return base;
    }
}
