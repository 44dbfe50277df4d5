package co.ralbevio.mobile.push.sdk.encryption;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseSecretKeyGenerator;

import java.security.SecureRandom;

/** A random 256-bit key, given to SQLite as a raw key literal x'…'. */
public class DefaultSdkDatabaseSecretKeyGenerator implements SdkDatabaseSecretKeyGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public byte[] generateKey(Context context) {
        byte[] key = new byte[32];
        RANDOM.nextBytes(key);
        return key;
    }

    @Override
    public String createPragmaParam(byte[] key) {
        StringBuilder hex = new StringBuilder("\"x'");
        for (byte b : key) {
            // Masking gives 0 to 255, so each byte becomes exactly two uppercase digits; a 32-byte
            // key yields 64 digits inside the quotes.
            hex.append(String.format("%02X", b & 0xff));
        }
        return hex.append("'\"").toString();
    }
}
