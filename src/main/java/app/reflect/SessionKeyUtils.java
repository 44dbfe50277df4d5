/*
 * Produces SecureSession objects through SessionKeyFactory. toSecureSession rebuilds a session
 * from an existing establishment result, while createSecureSession passes the algorithms and a
 * SessionContext to the factory's own create method.
 */
package app.reflect;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

public final class SessionKeyUtils {
    private SessionKeyUtils() {
        // non-instantiable
    }

    /**
     * Copies the negotiated encryption algorithm, the four derived keys and the send sequence
     * counter. No hash algorithm is taken from the result.
     */
    public static SecureSession toSecureSession(SessionEstablishmentResult result) {
        return new SessionKeyFactory(
                result.encryptionAlgorithm(),
                result.derivationResult().encryptionKey(),
                result.derivationResult().macKey(),
                result.derivationResult().kekEncryptionKey(),
                result.derivationResult().kekMacKey(),
                result.sendSequenceCounter());
    }

    public static SecureSession createSecureSession(EncryptionAlgorithm encryptionAlgorithm,
                                                                      HashAlgorithm hashAlgorithm,
                                                                      SessionContext sessionContext) {
        return SessionKeyFactory.create(encryptionAlgorithm, hashAlgorithm, sessionContext);
    }
}
