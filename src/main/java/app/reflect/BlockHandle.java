/*
 * A single readiness query shared by the runtime's key classes, such as CbcMacCipher and
 * AsymmetricCipherBase.
 */
package app.reflect;

/** A key of the card runtime, made by {@link BlockFactory}: usable once its value is set. */
public interface BlockHandle {
    boolean isReady();
}
