/*
 * A one-method contract that returns the key setting's mode as a byte.
 */
package app.reflect;

/** A key setting of the card runtime: its mode. */
public interface CipherKey {
    byte getMode();
}
