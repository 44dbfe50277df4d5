/*
 * Names the DomainKey parts p, q, g and y, and can also be used as a CipherSpec.
 */
package app.reflect;

/** A DSA public key ({@link BlockFactory} mode 7). */
public class CipherA extends DomainKey implements CipherSpec {
    public CipherA(short size) {
        super(size, "p", "q", "g", "y");
    }
}
