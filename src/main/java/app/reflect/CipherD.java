/*
 * Names the curve parts field, a, b, g, r and s, and keeps the mode, 10 or 12, in a public field.
 */
package app.reflect;

/** An EC private key over a binary (mode 10) or prime (mode 12) field ({@link BlockFactory}). */
public class CipherD extends DomainKey {
    public final byte mode;

    public CipherD(byte mode, short size) {
        super(size, "field", "a", "b", "g", "r", "s");
        this.mode = mode;
    }
}
