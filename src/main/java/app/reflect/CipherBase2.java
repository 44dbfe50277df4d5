/*
 * AsymmetricCipherBase implements this, and CipherEngineImpl holds its private key through it.
 */
package app.reflect;

/** A key of the card runtime: complete once every part is set; clearing drops its value. */
public interface CipherBase2 {
    boolean isComplete();

    void clearKey();
}
