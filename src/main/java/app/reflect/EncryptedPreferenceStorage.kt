/*
 * The key is read lazily: deriveKey decodes the stored Base64 text, or on first use creates 16
 * random bytes, stores them with a synchronous commit, and returns them.
 */
package app.reflect

import android.content.SharedPreferences
import org.bouncycastle.util.encoders.Base64

/** The legacy storage: AES-EAX with a key kept in the same preferences as the values. */
class EncryptedPreferenceStorage(private val preferences: SharedPreferences) :
    EncryptedChannel(PreferenceKey(preferences)) {

    override fun clear() {
        // Only the key entry is removed, so the next deriveKey call creates a fresh random key.
        preferences.edit().remove(KEY_NAME).commit()
    }

    private class PreferenceKey(private val preferences: SharedPreferences) : KeyBase() {
        override fun deriveKey(): ByteArray = preferences.getString(KEY_NAME, null)?.let { Base64.decode(it) }
            ?: AesEaxCodec.randomBytes(16).also {
                preferences.edit().putString(KEY_NAME, Base64.toBase64String(it)).commit()
            }
    }

    private companion object {
        const val KEY_NAME = "storage_key"
    }
}
