/*
 * Contract for a session that takes key material, turns commands with plain payloads into session
 * events, reacts to returned status words, and offers MAC, encryption, decryption and key
 * derivation over byte arrays.
 */
package app.reflect;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * Secure session.
 */
public interface SecureSession {

    SessionEstablishmentResult getSessionResult();

    void setKeyPair(SymmetricKeyPair commandProtector);

    void setKek(KekProtected commandProtector);

    void clearSession();

    /**
     * maxLe is a boxed Byte, so a caller can pass null. The returned event is what onStatus later
     * receives together with the status word.
     */
    SessionEvent buildCommand(ApduCommand command, byte[] plainPayload, Byte maxLe);

    void onStatus(SessionEvent event, StatusWord statusWord);

    byte[] computeMac(byte[] bytes);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);

    byte[] deriveKey(byte[] soUserId, byte[] e);

}
