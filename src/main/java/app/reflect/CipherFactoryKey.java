/*
 * Adds only the CipherSpec type to AsymmetricCipherBase, so an RSA key can stand where a key spec
 * is expected.
 */
package app.reflect;

/** An RSA key of {@link BlockFactory} modes 4 (public) and 5 (private), and of RSA key pairs. */
public class CipherFactoryKey extends AsymmetricCipherBase implements CipherSpec {
    public CipherFactoryKey(boolean isPrivate, short size) {
        super(isPrivate, size);
    }
}
