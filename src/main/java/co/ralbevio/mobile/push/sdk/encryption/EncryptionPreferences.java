/*
 * Stores encryption settings through the inherited Preferences accessors. Implementation class
 * names default to the SDK's own provider and key generator. Per-database values use a key prefix
 * plus the database name, and byte arrays are kept as unwrapped Base64 text.
 */
package co.ralbevio.mobile.push.sdk.encryption;

import android.content.Context;
import android.util.Base64;

import co.ralbevio.mobile.push.sdk.Preferences;

/** Settings and stored keys of the encrypted database. */
public class EncryptionPreferences extends Preferences {
    private static final String ENCRYPTION_IMPL = "encryptionImpl";
    private static final String KEY_GENERATOR_IMPL = "keyGeneratorImpl";
    private static final String DATABASE_ENCRYPTED = "databaseEncrypted";
    /**
     * This is a prefix, not a full key: a database named "sdk.db" stores its key under
     * databaseSecretKey_sdk.db, so each database has its own secret and rotation time.
     */
    private static final String SECRET_KEY = "databaseSecretKey_";
    private static final String NEXT_KEY_ROTATION = "nextKeyRotationTime_";
    private static final String KEY_ROTATION_INTERVAL = "keyRotationInterval";
    private static final String FIXED_IV = "fixedIv";
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, computed in long
     * because the first factor is long.
     */
    private static final long DEFAULT_KEY_ROTATION_INTERVAL = 30L * 24 * 60 * 60 * 1000;

    public static String getEncryptionImpl(Context context) {
        return getString(context, ENCRYPTION_IMPL, DefaultSdkEncryptionProvider.class.getName());
    }

    public static String getKeyGeneratorImpl(Context context) {
        return getString(context, KEY_GENERATOR_IMPL, DefaultSdkDatabaseSecretKeyGenerator.class.getName());
    }

    public static boolean isDatabaseEncrypted(Context context) {
        return getBoolean(context, DATABASE_ENCRYPTED, false);
    }

    public static void setDatabaseEncrypted(Context context, boolean encrypted) {
        setBoolean(context, DATABASE_ENCRYPTED, encrypted);
    }

    public static byte[] getDatabaseSecretKey(Context context, String dbName) {
        // Returns null when no key is stored for that database.
        return decode(getString(context, SECRET_KEY + dbName, null));
    }

    public static void setDatabaseSecretKey(Context context, String dbName, byte[] key) {
        setString(context, SECRET_KEY + dbName, encode(key));
    }

    public static long getNextKeyRotationTime(Context context, String dbName) {
        // Returns 0 when no rotation time was stored for that database.
        return getLong(context, NEXT_KEY_ROTATION + dbName, 0);
    }

    public static void setNextKeyRotationTime(Context context, String dbName, long time) {
        setLong(context, NEXT_KEY_ROTATION + dbName, time);
    }

    public static long getKeyRotationInterval(Context context) {
        return getLong(context, KEY_ROTATION_INTERVAL, DEFAULT_KEY_ROTATION_INTERVAL);
    }

    public static byte[] getFixedIv(Context context) {
        return decode(getString(context, FIXED_IV, null));
    }

    public static void setFixedIv(Context context, byte[] iv) {
        setString(context, FIXED_IV, encode(iv));
    }

    /**
     * Null passes through both directions, so an unset value reads back as null rather than an
     * empty array.
     */
    private static String encode(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static byte[] decode(String text) {
        return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
    }
}
