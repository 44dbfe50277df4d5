/*
 * Names the curve parts field, a, b, g, r and w, and keeps the mode, 9 or 11, in a public field.
 */
package app.reflect;

/** An EC public key over a binary (mode 9) or prime (mode 11) field ({@link BlockFactory}). */
public class CipherC extends DomainKey implements CipherSpec {
    public final byte mode;

    public CipherC(byte mode, short size) {
        super(size, "field", "a", "b", "g", "r", "w");
        this.mode = mode;
    }
}
