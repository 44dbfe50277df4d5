/*
 * Wraps javax.crypto for the framework: AES in CBC mode with a caller-supplied key and IV, a
 * per-app key kept Base64-encoded in private preferences, and SHA-256 digests. encrypt and decrypt
 * share run, which checks inputs and folds every provider, key or padding failure into a null
 * result, so callers test for null instead of catching.
 */
package com.brivono.fs.trframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode for values the framework stores or sends, the app's storage key, and the
 * digest of an ECDH secret. Failures give null.
 */
final class CryptoUtils {
    private static final String PREFS = "trframework_storage";
    private static final String STORAGE_KEY = "storage_key";
    private static final int KEY_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() { }

    /** The app's key for values stored encrypted, made once and kept in the app's private preferences. */
    static synchronized byte[] getStorageKey(Context context) {
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(STORAGE_KEY, null);
        // Later calls decode the stored text, so the key is made once per preferences file and
        // stays the same across launches.
        if (stored != null) return Base64.decode(stored, Base64.NO_WRAP);
        byte[] key = generateIv(KEY_LENGTH);
        // apply writes to disk in the background, but the in-memory preferences hold the key at
        // once, so an immediate second call reads the same value.
        prefs.edit().putString(STORAGE_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        return key;
    }

    /** Random bytes of the given length. */
    static byte[] generateIv(int length) {
        byte[] iv = new byte[length];
        RANDOM.nextBytes(iv);
        return iv;
    }

    /** AES/CBC with PKCS#5 padding; the first 16 bytes of iv are used. */
    static byte[] encrypt(byte[] key, byte[] iv, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, iv, data, true);
    }

    /** Reverses encrypt; without padding, data must be whole blocks and comes back as is. */
    static byte[] decrypt(byte[] key, byte[] iv, byte[] data, boolean padding) {
        return run(Cipher.DECRYPT_MODE, key, iv, data, padding);
    }

    private static byte[] run(int mode, byte[] key, byte[] iv, byte[] data, boolean padding) {
        // An IV shorter than 16 bytes is rejected here because IvParameterSpec(iv, 0, 16) would
        // throw; a longer one, e.g. 32 bytes, is cut to its first 16. The key length is left to
        // the cipher, which throws into the catch unless it is 16, 24 or 32 bytes.
        if (key == null || iv == null || iv.length < 16 || data == null) return null;
        try {
            // Without padding the data must be whole 16-byte blocks: 32 bytes decrypt to 32 bytes,
            // while 20 bytes make doFinal throw and run return null.
            Cipher cipher = Cipher.getInstance(padding ? "AES/CBC/PKCS5Padding" : "AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 0, 16));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** SHA-256 of an ECDH shared secret (no salt is applied); null gives null. */
    static byte[] digest(byte[] secret) {
        if (secret == null) return null;
        try {
            return MessageDigest.getInstance("SHA-256").digest(secret);
        } catch (Exception e) {
            return null;
        }
    }
}
