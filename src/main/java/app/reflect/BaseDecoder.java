/*
 * Declares the key-driven string transform that two-key decoders implement.
 */
package app.reflect;

public abstract class BaseDecoder {
    public abstract String transform(String base, char keyChar0, char keyChar1);
}
