/*
 * Implements secure messaging: create derives four 16-byte keys from a SessionContext by hashing
 * and starts a zero counter one cipher block long. buildCommand increments the counter, encrypts
 * the payload with an IV made by encrypting the counter, and appends a CMAC over counter, header
 * and data objects. onStatus increments it again for the answer, so commands and answers share one
 * counter. setKeyPair and setKek replace keys, and after clearSession every cipher or MAC use
 * throws IllegalStateException.
 */
package app.reflect;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * A secure-messaging session in the manner of ISO 7816-4: data encrypted in CBC mode under the
 * session key (IV: the encrypted send sequence counter, ISO padding), MACs by CMAC over the counter
 * and the message, 8 bytes. The counter counts each command and each answer.
 */
public class SessionKeyFactory implements SecureSession {
    /**
     * Eight MAC bytes, which CMac takes in bits (64).
     */
    private static final int MAC_LENGTH = 8;

    private final EncryptionAlgorithm algorithm;
    private byte[] encryptionKey;
    private byte[] macKey;
    private byte[] kekEncryptionKey;
    private byte[] kekMacKey;
    /**
     * Send sequence counter, one cipher block long (16 bytes for AES-128, 8 otherwise) and
     * big-endian. It is both the IV source and the MAC prefix.
     */
    private byte[] ssc;

    public SessionKeyFactory(EncryptionAlgorithm algorithm, byte[] encryptionKey, byte[] macKey,
                             byte[] kekEncryptionKey, byte[] kekMacKey, byte[] ssc) {
        this.algorithm = algorithm;
        // Each key and the counter are copied, so later changes to the caller's arrays do not
        // reach the session.
        this.encryptionKey = encryptionKey.clone();
        this.macKey = macKey.clone();
        this.kekEncryptionKey = kekEncryptionKey.clone();
        this.kekMacKey = kekMacKey.clone();
        this.ssc = ssc.clone();
    }

    /** Derives the four keys as hash(secret || i || context), i = 1..4, cut to the key length; the counter starts at zero. */
    public static SecureSession create(EncryptionAlgorithm algorithm, HashAlgorithm hash, SessionContext context) {
        byte[][] keys = new byte[4][];
        for (int i = 0; i < 4; i++) {
            // A new digest each round gives every key its own input. Any hash other than SHA1 uses
            // SHA-256.
            Digest digest = hash == HashAlgorithm.SHA1 ? new SHA1Digest() : new SHA256Digest();
            byte[] secret = context.getSharedSecret();
            byte[] binding = context.getContext();
            digest.update(secret, 0, secret.length);
            // The round number is one byte placed between secret and binding, so keys[0] is
            // hash(secret || 01 || context).
            digest.update((byte) (i + 1));
            digest.update(binding, 0, binding.length);
            byte[] out = new byte[digest.getDigestSize()];
            digest.doFinal(out, 0);
            // The 20-byte SHA-1 or 32-byte SHA-256 result is cut to its first 16 bytes.
            keys[i] = Arrays.copyOf(out, 16);
        }
        // The keys go in order: encryption, MAC, KEK encryption, KEK MAC.
        return new SessionKeyFactory(algorithm, keys[0], keys[1], keys[2], keys[3], new byte[blockSize(algorithm)]);
    }

    private static int blockSize(EncryptionAlgorithm algorithm) {
        // AES-128 has 16-byte blocks; every other algorithm gets triple DES with 8-byte blocks.
        return algorithm == EncryptionAlgorithm.AES128 ? 16 : 8;
    }

    private BlockCipher engine() {
        // Every MAC and CBC call passes through here, so after clearSession they throw instead of
        // running without a key.
        if (encryptionKey == null) throw new IllegalStateException("session cleared");
        return algorithm == EncryptionAlgorithm.AES128 ? new AESEngine() : new DESedeEngine();
    }

    private byte[] mac(byte[] key, byte[] data) {
        CMac cmac = new CMac(engine(), MAC_LENGTH * 8);
        cmac.init(new KeyParameter(key));
        // The counter goes in before the data, so the same data gives a different MAC after each
        // increment. The counter is not changed here.
        cmac.update(ssc, 0, ssc.length);
        cmac.update(data, 0, data.length);
        byte[] out = new byte[MAC_LENGTH];
        cmac.doFinal(out, 0);
        return out;
    }

    private byte[] cbc(boolean forEncryption, byte[] data) {
        BlockCipher ivCipher = engine();
        // The IV is the counter encrypted as one block under the encryption key, so it changes
        // with every counter step.
        ivCipher.init(true, new KeyParameter(encryptionKey));
        byte[] iv = new byte[ssc.length];
        ivCipher.processBlock(ssc, 0, iv, 0);
        // ISO 7816-4 padding appends 80 and then zeros up to a full block. Under AES, 5 bytes
        // become one 16-byte block, while exactly 16 bytes gain a whole extra block, giving 32.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(engine()), new ISO7816d4Padding());
        cipher.init(forEncryption, new ParametersWithIV(new KeyParameter(encryptionKey), iv));
        // getOutputSize is only an upper bound, so the real length is summed and the array cut to
        // it; this matters on decryption, where the padding is removed.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            length += cipher.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            // Bad padding on decryption surfaces as SecurityException, an unchecked exception.
            throw new SecurityException("bad padding", e);
        }
        return Arrays.copyOf(out, length);
    }

    private void incrementCounter() {
        // Adds one to the big-endian counter, carrying leftward while bytes wrap to zero: ...00 FF
        // becomes ...01 00, and all FF wraps to all zero.
        for (int i = ssc.length - 1; i >= 0 && ++ssc[i] == 0; i--) {
            // carry into the next byte
        }
    }

    @Override
    public SessionEstablishmentResult getSessionResult() {
        return new SessionEstablishmentResult(algorithm, new SessionEstablishmentResult.DerivationResult(
                new SymmetricKeyPair(encryptionKey, macKey), new SymmetricKeyPair(kekEncryptionKey, kekMacKey)), ssc);
    }

    @Override
    public void setKeyPair(SymmetricKeyPair keys) {
        // Replaces the session keys; the counter keeps its value.
        encryptionKey = keys.encryptionKey();
        macKey = keys.macKey();
    }

    @Override
    public void setKek(KekProtected kek) {
        // These keys are used only by deriveKey (the MAC key) and reported by getSessionResult.
        kekEncryptionKey = kek.encryptionKey();
        kekMacKey = kek.macKey();
    }

    @Override
    public void clearSession() {
        // Zeroes each key array in place before dropping it. Null entries are skipped, so clearing
        // twice does not throw.
        for (byte[] key : new byte[][] {encryptionKey, macKey, kekEncryptionKey, kekMacKey}) {
            if (key != null) Arrays.fill(key, (byte) 0);
        }
        encryptionKey = macKey = kekEncryptionKey = kekMacKey = null;
    }

    /**
     * Counts the command, then sends plainPayload encrypted (object 87), the expected length (97) and
     * the MAC over the secure-messaging header and those objects (8E); Le 0.
     */
    @Override
    public SessionEvent buildCommand(ApduCommand command, byte[] plainPayload, Byte maxLe) {
        // The counter moves before anything is encrypted or MACed, so starting from zero the first
        // command uses ...01.
        incrementCounter();
        // ORs 0C into the class byte: class 80 becomes 8C, and that class is both sent and covered
        // by the MAC.
        int cla = command.getCla() | 0x0C;
        FluentOutputStream body = new FluentOutputStream();
        // A null or empty payload sends no 87 object at all.
        if (plainPayload != null && plainPayload.length > 0) {
            byte[] encrypted = cbc(true, plainPayload);
            // The length counts the 01 byte written before the ciphertext, so 16 ciphertext bytes
            // give 17. Lengths under 256 ask writeLength for one byte, larger ones for two.
            body.write((byte) 0x87).writeLength(encrypted.length + 1, encrypted.length + 1 < 256 ? 1 : 2)
                    .write((byte) 0x01).write(encrypted);
        }
        if (maxLe != null) {
            // Object 97 carries the expected answer length in one byte.
            body.write((byte) 0x97).write((byte) 1).write(maxLe);
        }
        byte[] objects = body.toByteArray();
        byte[] header = {(byte) cla, command.getIns(), command.getP1(), command.getP2()};
        // The MAC input is the modified header followed by the 87 and 97 objects; mac() prefixes
        // the counter.
        byte[] mac = computeMac(new FluentOutputStream().write(header).write(objects).toByteArray());
        // The command data is the objects, then 8E 08 and the 8-byte MAC.
        byte[] data = new FluentOutputStream().write(objects).write((byte) 0x8E).write((byte) MAC_LENGTH).write(mac).toByteArray();
        // SessionEvent copies the counter, so onStatus's later increment leaves this command's
        // recorded value alone. Le is sent as 0.
        return new SessionEvent(new ApduCommand(cla, command.getIns(), command.getP1(), command.getP2(), data, 0), ssc);
    }

    /** Counts the answer; an answer other than success or more-data ends the session. */
    @Override
    public void onStatus(SessionEvent event, StatusWord statusWord) {
        // The answer takes a counter step even on failure, before any clearing: command at ...01,
        // answer at ...02, next command at ...03.
        incrementCounter();
        // Only 9000 or any 61xx keeps the keys. Any other status zeroes them, and every later
        // buildCommand then throws IllegalStateException.
        if (!statusWord.equals(StatusWord.NO_ERROR) && (statusWord.sw1() & 0xFF) != 0x61) {
            clearSession();
        }
    }

    @Override
    public byte[] computeMac(byte[] bytes) {
        // Uses the MAC key and the counter as it stands; a direct call does not increment the
        // counter.
        return mac(macKey, bytes);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // Uses the same counter-derived IV as buildCommand, without moving the counter.
        return cbc(true, data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        // A ciphertext whose length is not a whole number of blocks, or whose padding is wrong,
        // throws instead of returning data.
        return cbc(false, data);
    }

    /** A key for a user: the CMAC under the key-encryption MAC key of the user id and e. */
    @Override
    public byte[] deriveKey(byte[] soUserId, byte[] e) {
        // The result is 8 bytes and also depends on the current counter, which mac() prefixes.
        return mac(kekMacKey, new FluentOutputStream().write(soUserId).write(e).toByteArray());
    }
}
