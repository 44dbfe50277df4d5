package co.ralbevio.mobile.push.sdk.encryption;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.encryption.EncryptionAlgorithm;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The default Acoustic implementation of EncryptionAlgorithm
 */
public class AndroidMAndAboveEncryptionAlgorithm implements EncryptionAlgorithm, SdkTags {
    private static final String TAG = "AndroidMAndAboveEncryptionAlgorithm";
    protected static final String KEY_ALIAS = "wcaDbKey";
    private static final String AES_MODE = "AES/GCM/NoPadding";
    private static final String KEYSTORE = "AndroidKeyStore";

    // The IV of values stored before each value got its own (decrypt still reads them)
    private byte[] fixedIv;

    /**
     * Get fixed IV bytes
     * @return The bytes
     */
    private byte[] getFixedIvBytes()
    {
        // Create random 12 byte iv
        SecureRandom secureRandom = new SecureRandom();
        // 12 bytes is the IV length used with GCMParameterSpec below.
        byte[] iv = new byte[12];
        secureRandom.nextBytes(iv);
        return iv;
    }

    public AndroidMAndAboveEncryptionAlgorithm() {
    }

    @Override
    public boolean hasKey(Context context, String dbName) throws Exception {
        // Also loads or creates the fixed IV. decrypt reads fixedIv for values stored before each
        // value got its own IV, so this or generateKey must run on the same instance first.
        verifyFixedIv(context);
        return getKeyStore().containsAlias(getDbKeyAlias(dbName));
    }

    /**
     * Ensure that the fixed iv exists (or generate new)
     */
    private void verifyFixedIv(Context context) {
        // Check if created
        if (fixedIv == null) {
            // Get from preferences
            fixedIv = EncryptionPreferences.getFixedIv(context);

            // Not found, create
            if (fixedIv == null) {
                // The IV is persisted so later instances still read values stored under it.
                fixedIv = getFixedIvBytes();
                EncryptionPreferences.setFixedIv(context, fixedIv);
            }
        }
    }

    @Override
    public void deleteKey(Context context, String dbName) throws Exception {
        KeyStore keyStore = getKeyStore();
        keyStore.deleteEntry(getDbKeyAlias(dbName));
        // The stored IV stays in preferences. The log shows it next to whether the alias still
        // exists.
        Logger.d(TAG, "Deleted key and fixed iv: " + keyStore.containsAlias(getDbKeyAlias(dbName)) + ", " + Arrays.toString(EncryptionPreferences.getFixedIv(context)), DB);
    }

    @Override
    public void generateKey(Context context, String dbName) throws Exception {
        verifyFixedIv(context);
        KeyStore keyStore = getKeyStore();
        if (!keyStore.containsAlias(getDbKeyAlias(dbName))) {
            KeyGenerator generator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);

            // The key needs no user authentication: the database is opened by background jobs
            // and alarms, where no user can unlock a key. Randomized encryption is off so the
            // caller can supply the IV.
            generator.init(new KeyGenParameterSpec.Builder(getDbKeyAlias(dbName),
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setRandomizedEncryptionRequired(false)
                        .build());

            generator.generateKey();
        }
    }

    @Override
    public byte[] encrypt(byte[] bytes, String dbName) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // Each value gets its own random IV, stored in front of it. 128 is the GCM tag length in bits.
        byte[] iv = getFixedIvBytes();
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(dbName), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(bytes);
        byte[] ivAndSealed = Arrays.copyOf(iv, iv.length + sealed.length);
        System.arraycopy(sealed, 0, ivAndSealed, iv.length, sealed.length);
        return ivAndSealed;
    }
    @Override
    public byte[] decrypt(byte[] encryptedItem, String dbName) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // doFinal throws when the tag does not verify, e.g. if the key or IV changed.
        try {
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(dbName), new GCMParameterSpec(128, encryptedItem, 0, 12));
            return cipher.doFinal(encryptedItem, 12, encryptedItem.length - 12);
        } catch (AEADBadTagException e) {
            // A value stored before each value got its own IV was sealed under the fixed IV alone.
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(dbName), new GCMParameterSpec(128, fixedIv));
            return cipher.doFinal(encryptedItem);
        }
    }

    /**
     * Get the device key store
     *
     * @return The keystore
     * @throws Exception
     */
    protected KeyStore getKeyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Get the secret key entry
     *
     * @return The secret key entry
     * @throws Exception
     */
    private SecretKey getSecretKey(String dbName) throws Exception {
        // Returns null when the alias is missing, and cipher init then fails.
        return (SecretKey) getKeyStore().getKey(getDbKeyAlias(dbName), null);
    }

    /**
     * Get the key alias
     *
     * @return The alias
     */
    private String getDbKeyAlias(String dbName) {
        return KEY_ALIAS + "_" + dbName;
    }
}
