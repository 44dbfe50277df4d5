/*
 * Names the DomainKey parts p, q, g and x, sized at construction.
 */
package app.reflect;

/** A DSA private key ({@link BlockFactory} mode 8). */
public class CipherB extends DomainKey {
    public CipherB(short size) {
        super(size, "p", "q", "g", "x");
    }
}
