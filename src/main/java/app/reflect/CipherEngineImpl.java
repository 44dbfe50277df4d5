/*
 * Holds an RSA public and private key and can fill both with a freshly generated pair. The
 * algorithm constructor builds empty keys of the given size: a plain private key for algorithm 1
 * and an RsaCrtCipher for algorithm 2. The other constructor adopts existing keys but accepts only
 * AsymmetricCipherBase instances. Keys built from an algorithm stay incomplete until finish() has
 * run.
 */
package app.reflect;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;

/**
 * The key pair behind a {@link CipherHandle}: RSA (algorithm 1) or RSA with a CRT private key (2);
 * {@link #finish} generates it. Other algorithms fail with reason 3.
 */
public class CipherEngineImpl {
    private final CipherSpec publicKey;
    private final CipherBase2 privateKey;

    public CipherEngineImpl(byte algorithm, short keySize) throws CryptoException {
        if (algorithm != CipherHandle.CODE_ONE && algorithm != CipherHandle.CODE_TWO) {
            CryptoException.fail((short) 3);
        }
        publicKey = new CipherFactoryKey(false, keySize);
        privateKey = algorithm == CipherHandle.CODE_ONE
                ? new CipherFactoryKey(true, keySize) : new RsaCrtCipher(keySize);
    }

    public CipherEngineImpl(CipherSpec publicKey, CipherBase2 privateKey) throws CryptoException {
        if (!(publicKey instanceof AsymmetricCipherBase) || !(privateKey instanceof AsymmetricCipherBase)) {
            CryptoException.fail((short) 3);
        }
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public CipherSpec getCipherSpec() {
        return publicKey;
    }

    public CipherBase2 getCipherBase() {
        return privateKey;
    }

    /** Generates a new pair of the public key's size into both keys. */
    public void finish() throws CryptoException {
        AsymmetricCipherBase pub = (AsymmetricCipherBase) publicKey;
        RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
        // Uses public exponent 65537, the public key's size as strength, and certainty 80 for the
        // prime tests. The private key's own size is not consulted.
        generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), pub.getSize(), 80));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        // Both halves are loaded into the existing key objects. Callers already holding
        // getCipherSpec() or getCipherBase() therefore see the new values without fetching them
        // again.
        pub.loadKey(pair.getPublic());
        ((AsymmetricCipherBase) privateKey).loadKey(pair.getPrivate());
    }
}
