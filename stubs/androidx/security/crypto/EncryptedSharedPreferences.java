// Stand-in for androidx.security.crypto.EncryptedSharedPreferences (security-crypto). The real
// class encrypts through Tink with a key in the AndroidKeyStore, which Robolectric lacks; this one
// hands back the app's private SharedPreferences file of the same name, unencrypted. Shared by
// app/reflect and the push SDK. See README.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

public final class EncryptedSharedPreferences {
    public enum PrefKeyEncryptionScheme { AES256_SIV }

    public enum PrefValueEncryptionScheme { AES256_GCM }

    private EncryptedSharedPreferences() {
    }

    public static SharedPreferences create(Context context, String fileName, MasterKey masterKey,
            PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme)
            throws GeneralSecurityException, IOException {
        if (masterKey == null) {
            throw new GeneralSecurityException("No master key");
        }
        // Both schemes and the master key's alias go unused here, while the real class encrypts
        // keys and values with them.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
