/*
 * Encrypts and decrypts data with a key kept per database name: every method given the same dbName
 * uses the same key, and every method may throw.
 */
package co.ralbevio.mobile.push.sdk.api.encryption;

import android.content.Context;

public interface EncryptionAlgorithm {
    boolean hasKey(Context context, String dbName) throws Exception;

    void deleteKey(Context context, String dbName) throws Exception;

    void generateKey(Context context, String dbName) throws Exception;

    byte[] encrypt(byte[] data, String dbName) throws Exception;

    byte[] decrypt(byte[] data, String dbName) throws Exception;
}
