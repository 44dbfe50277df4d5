/*
 * Both transform and decode return base as given and leave key unused; subclasses may override
 * either.
 */
package app.reflect;

/**
 * Base of the one-key decoders. Plainest form: it decodes nothing and returns its input.
 */
public abstract class StringTransform {
    public String transform(String base, char key) {
        return base;
    }

    public String decode(String base, char key) {
        return base;
    }
}
