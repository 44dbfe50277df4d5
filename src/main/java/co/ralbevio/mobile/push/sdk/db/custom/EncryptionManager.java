package co.ralbevio.mobile.push.sdk.db.custom;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseSecretKeyGenerator;
import co.ralbevio.mobile.push.sdk.api.encryption.EncryptionAlgorithm;
import co.ralbevio.mobile.push.sdk.api.encryption.SdkEncryptionProvider;
import co.ralbevio.mobile.push.sdk.encryption.EncryptionPreferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.io.File;

import org.sqlite.database.sqlite.SQLiteDatabase;

/**
 * SDK DB Encryption manager
 */
public class EncryptionManager implements SdkTags {
    private static final String TAG = "EncryptionManager";

    private final Context context;

    protected static EncryptionManager instance;

    private SdkEncryptionProvider sdkEncryptionProvider;
    private SdkDatabaseSecretKeyGenerator sdkDatabaseSecretKeyGenerator;

    /**
     * Both collaborators are created by reflection from class names kept in preferences. A failure
     * is only logged and leaves the field null. onDatabaseConfigure then does nothing, and clear
     * skips the keystore step.
     */
    EncryptionManager(Context context) {
        this.context = context;

        // Create the sdk encryption provider
        try {
            sdkEncryptionProvider = (SdkEncryptionProvider) Class.forName(EncryptionPreferences.getEncryptionImpl(context)).newInstance();
        } catch (Exception e) {
            Logger.e(TAG, "Failed to create sdk encryption provider", e, DB);
        }

        // Create the key generator
        try {
            sdkDatabaseSecretKeyGenerator = (SdkDatabaseSecretKeyGenerator) Class.forName(EncryptionPreferences.getKeyGeneratorImpl(context)).newInstance();
        } catch (Exception e) {
            Logger.e(TAG, "Failed to create sdk key generator", e, DB);
        }
    }

    /**
     * Perform cleanup
     *
     * @param dbName      The db name
     */
    public void clear(String dbName) {
        // Removes the keystore key for dbName when a provider and an algorithm exist, then always
        // removes the stored encrypted secret key. A keystore failure is logged and does not stop
        // the preference removal.
        Logger.d(TAG, "Clear encryption for: " + dbName, DB);
        // Remove encryption from the key store for the provider
        if (sdkEncryptionProvider != null) {
            EncryptionAlgorithm encryptionAlgorithm = sdkEncryptionProvider.getEncryptionAlgorithm();

            if (encryptionAlgorithm != null) {
                try {
                    encryptionAlgorithm.deleteKey(context, dbName);
                    // Logs the result of hasKey after the delete, so false means the key is gone.
                    Logger.d(TAG, "Keystore key deleted: " + encryptionAlgorithm.hasKey(context, dbName), DB);
                } catch (Exception e) {
                    Logger.e(TAG, "Failed to delete key", e, DB);
                }
            }
        }

        // Remove db password from store
        EncryptionPreferences.setDatabaseSecretKey(context, dbName, null);
        Logger.d(TAG, "Deleted secret key for " + dbName, DB);
    }

    /**
     * Configure the database
     *
     * @param database     The database
     * @param createdEmpty Boolean indicating if the database was created empty (no contents yet)
     */
    public void onDatabaseConfigure(SQLiteDatabase database, boolean createdEmpty) {
        if (sdkEncryptionProvider != null && sdkDatabaseSecretKeyGenerator != null) {
            // Get db name
            String dbName = new File(database.getPath()).getName();

            // The db name is the file name part of the path, e.g. /data/x/sdk.db gives sdk.db.
            // Keystore aliases and preference entries are keyed by it.
            Logger.d(TAG, "Configuring database: " + dbName, DB);

            // Check if encryption enabled
            if (EncryptionPreferences.isDatabaseEncrypted(context)) {
                // The rotation check below uses the time read here, before a newly generated key
                // stores a new rotation time.
                long currentTime = System.currentTimeMillis();
                long nextKeyRotationTime = EncryptionPreferences.getNextKeyRotationTime(context, dbName);

                // boolean indicating if a new secret key was generated
                boolean newKey = false;

                // Create secret key pair
                SecretKeyPair secretKeyPair = new SecretKeyPair();

                // Get the encrypted secret key from preferences
                secretKeyPair.setEncryptedSecretKey(EncryptionPreferences.getDatabaseSecretKey(context, dbName));

                // Check if new db or no secret key
                if (secretKeyPair.getEncryptedSecretKey() == null) {
                    // Generate key pair
                    newKey = generateSecretDatabaseKeyPair(dbName, currentTime, secretKeyPair);
                    if (!newKey) {
                        // The key was not stored, so leave the database without a key for now
                        return;
                    }
                } else {
                    // Decrypt db password
                    decryptDatabaseSecretKey(dbName, secretKeyPair);
                    if (secretKeyPair.getSecretKey() == null) {
                        // The key could not be decrypted, so leave the database without a key for now
                        return;
                    }
                }

                // Rekey if the database was not created empty and a new key was generated
                boolean rekey = !createdEmpty && newKey;

                // Set the key (or rekey)
                database.execSQL("PRAGMA " + (rekey ? "rekey" : "key") + " = " + sdkDatabaseSecretKeyGenerator.createPragmaParam(secretKeyPair.getSecretKey()));

                // If rotation time set and time to next key passed, then update the key
                if (nextKeyRotationTime > 0 && nextKeyRotationTime < currentTime) {
                    rekey(database, dbName, currentTime);
                }
            } else if (EncryptionPreferences.getDatabaseSecretKey(context, dbName) != null) {
                // No longer encrypted, but there's a stored secret key from before, remove it
                unEncrypt(database, dbName);
            }
        }
    }

    /**
     * Un-encrypt
     *
     * @param database The database
     * @param dbName The db name
     */
    private void unEncrypt(SQLiteDatabase database, String dbName) {
        try {
            SecretKeyPair secretKeyPair = new SecretKeyPair();
            // Get the encrypted key
            secretKeyPair.setEncryptedSecretKey(EncryptionPreferences.getDatabaseSecretKey(context, dbName));
            // Decrypt the key
            decryptDatabaseSecretKey(dbName, secretKeyPair);
            // Apply the pragma
            database.execSQL("PRAGMA key = " + sdkDatabaseSecretKeyGenerator.createPragmaParam(secretKeyPair.getSecretKey()));
            // Remove encryption from db
            database.execSQL("PRAGMA rekey = ''");
            // Perform cleanup
            clear(dbName);
        } catch (Exception e) {
            Logger.e(TAG, "Failed to remove encryption", e, DB);
        }
    }

    /**
     * Rekey the database (secret key)
     *
     * @param database         The database
     * @param dbName           The database name
     * @param currentTime      The current time
     */
    private void rekey(SQLiteDatabase database, String dbName, long currentTime) {
        // Keep the stored key so it can be put back if the rekey fails
        byte[] previousEncryptedKey = EncryptionPreferences.getDatabaseSecretKey(context, dbName);
        // Generate a new secret key
        try {
            // Create secret key pair
            SecretKeyPair secretKeyPair = new SecretKeyPair();
            // Generate key pair
            if (generateSecretDatabaseKeyPair(dbName, currentTime, secretKeyPair)) {
                try {
                    // Rekey
                    database.execSQL("PRAGMA rekey = " + sdkDatabaseSecretKeyGenerator.createPragmaParam(secretKeyPair.getSecretKey()));
                } catch (Exception e) {
                    EncryptionPreferences.setDatabaseSecretKey(context, dbName, previousEncryptedKey);
                    throw e;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "Failed to generate next key", e, DB);
        }
    }

    /**
     * Decrypt the encrypted secret key
     *
     * @param dbName              The database name
     * @param secretKeyPair The secret key pair
     */
    private void decryptDatabaseSecretKey(String dbName, SecretKeyPair secretKeyPair) {
        try {
            // Get the encryption algorithm and generate encryption key if needed
            EncryptionAlgorithm algorithm = sdkEncryptionProvider.getEncryptionAlgorithm();
            // hasKey is called before decrypt because the AES implementation loads its IV there.
            if (!algorithm.hasKey(context, dbName)) {
                sdkEncryptionProvider.getEncryptionAlgorithm().generateKey(context, dbName);
            }

            // Decrypt the key
            secretKeyPair.setSecretKey(algorithm.decrypt(secretKeyPair.getEncryptedSecretKey(), dbName));
        } catch (Exception e) {
            // A failure is only logged and leaves the plain secret key null in the pair.
            Logger.e(TAG, "Failed to decrypt secret key", e, DB);
        }
    }

    /**
     * Generate the db secret key
     *
     * @param dbName         The database name
     * @param currentTime    The current time
     * @param secretKeyPair The secret key pair
     * @return boolean indicating if secret key is generated
     */
    private boolean generateSecretDatabaseKeyPair(String dbName, long currentTime, SecretKeyPair secretKeyPair) {
        // boolean indicating if the secret key was generated
        boolean newKey = false;

        // The order is fixed: make the plain key, encrypt it under the keystore key, then store
        // it. newKey turns true only after the store, so a failure before that returns false.
        try {
            // Get the encryption algorithm and generate encryption key if needed
            EncryptionAlgorithm algorithm = sdkEncryptionProvider.getEncryptionAlgorithm();
            // Generate new database password
            secretKeyPair.setSecretKey(sdkDatabaseSecretKeyGenerator.generateKey(context));

            // Generate algorithm key
            if (!algorithm.hasKey(context, dbName)) {
                sdkEncryptionProvider.getEncryptionAlgorithm().generateKey(context, dbName);
            }

            // Encrypt the key
            secretKeyPair.setEncryptedSecretKey(algorithm.encrypt(secretKeyPair.getSecretKey(), dbName));

            // Store the encrypted key
            EncryptionPreferences.setDatabaseSecretKey(context, dbName, secretKeyPair.getEncryptedSecretKey());

            newKey = true;

            // Update the next rotation time
            EncryptionPreferences.setNextKeyRotationTime(context, dbName, currentTime + EncryptionPreferences.getKeyRotationInterval(context));
        } catch (Exception e) {
            Logger.e(TAG, "Failed to generate secret key", e, DB);
        }
        // The next rotation time is the current time plus the configured interval, e.g. 1000 +
        // 86400000. newKey stays true even if storing that time fails.
        return newKey;
    }

    /**
     * Get the manager instance
     *
     * @param context The context
     * @return The encryption manager
     */
    public synchronized static EncryptionManager getInstance(Context context) {
        // Created once under the class lock. Later calls ignore their context and reuse the first
        // one.
        if (instance == null) {
            instance = new EncryptionManager(context);
        }
        return instance;
    }

    /**
     * Data holder for the encrypted and unencrypted secret keys
     */
    static class SecretKeyPair
    {
        /**
         * encryptedSecretKey is the form kept in preferences. secretKey is the plain form passed
         * to createPragmaParam.
         */
        private byte[] encryptedSecretKey;
        private byte[] secretKey;

        public SecretKeyPair() {
        }

        public byte[] getEncryptedSecretKey() {
            return encryptedSecretKey;
        }

        public byte[] getSecretKey() {
            return secretKey;
        }

        public void setEncryptedSecretKey(byte[] encryptedSecretKey) {
            this.encryptedSecretKey = encryptedSecretKey;
        }

        public void setSecretKey(byte[] secretKey) {
            this.secretKey = secretKey;
        }
    }
}
