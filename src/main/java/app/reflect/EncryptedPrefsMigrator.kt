/*
 * Moves string values out of a plain private preferences file into an encrypted preferences file
 * and deletes them from the plain file. migrate() runs migratePreferences. It first uses
 * hasLegacyData to check the legacy file for any of three keys. It then opens the encrypted store
 * and copies each present value with migrateKey. The encrypted editor is committed before the
 * legacy one, so removals land only once the copies are saved. Security and I/O failures go to the
 * error listener, and the call then returns NOT_MIGRATED.
 */
package app.reflect

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EncryptedPrefsMigrator(private val context: Context,
                             private val eventListener: ErrorReporter)
    : CredentialSource {

    companion object {
        @JvmField
        val PREFS_FILE_NAME = StringDecoder
            .decodeNameWide("", DecoderSeedAlpha.seed().xor(0x4CDEF901).toChar(), DecoderSeedBeta.seed().xor(0xAA9955E5.toInt()).toChar(), DecoderSeedGamma.seed().xor(0x980404CD.toInt()).toChar())
        private val logger: Logger = LoggerFactory.getLogger(Companion::class.java)
    }

    // Copies a value from the legacy preferences into the encrypted ones and drops it from the legacy file.
    private fun migrateKey(key: String, old: SharedPreferences,
                   oldPrefsEditor: SharedPreferences.Editor,
                   newPrefsEditor: SharedPreferences.Editor) {
        // A key with no string value is skipped, so neither editor changes for it.
        val str = old.getString(key, null)
        str?.apply {
            newPrefsEditor.putString(key, this)
            oldPrefsEditor.remove(key)
        }
    }

    /**
     * The file name is recomputed on every call, and the file is opened in MODE_PRIVATE.
     */
    private fun openLegacyPreferences(context: Context) =
        context.getSharedPreferences(
            StringDecoder.decodeName("", DecoderSeedDelta.seed().xor(0xBA093EF7.toInt()).toChar(), DecoderSeedDelta.seed().xor(0xBA093EB9.toInt()).toChar()), MODE_PRIVATE)

    private fun migratePreferences(): MigrationStatus {
        val old = openLegacyPreferences(context)
        if (hasLegacyData(old)) {
            try {
                // Opening the encrypted store can throw GeneralSecurityException or IOException,
                // which the catch below handles.
                val newPrefsEditor = createEncryptedPreferences(context).edit()
                val oldPrefsEditor = old.edit()
                val mReaderKeyStore = StringDecoder.decodeName("", DecoderSeedDelta.seed().xor(0xBA093E19.toInt()).toChar(), DecoderSeedGamma.seed().xor(0x980404CD.toInt()).toChar())
                migrateKey(key = mReaderKeyStore, old, oldPrefsEditor, newPrefsEditor)
                migrateKey(key = StringDecoder.decodeName("", DecoderSeedBeta.seed().xor(0xAA9955C4.toInt()).toChar(), DecoderSeedBeta.seed().xor(0xAA99551D.toInt()).toChar()), old = old, oldPrefsEditor = oldPrefsEditor, newPrefsEditor = newPrefsEditor)
                migrateKey(key = StringDecoder.decodeName("", DecoderSeedBeta.seed().xor(0xAA995582.toInt()).toChar(), DecoderSeedDelta.seed().xor(0xBA093EBA.toInt()).toChar()), old, oldPrefsEditor, newPrefsEditor)
                // Legacy removals are committed only after the encrypted write succeeds. If this
                // commit returns false, the legacy editor is dropped uncommitted and NOT_MIGRATED
                // is returned.
                if (newPrefsEditor.commit()) {
                    oldPrefsEditor.commit()
                    return MigrationStatus.MIGRATED
                }
            } catch (e: Exception) {
                // Only security and I/O exceptions are reported; other exception types are not
                // reported but still end in NOT_MIGRATED.
                when (e) {
                    is GeneralSecurityException, is IOException -> eventListener.reportError(
                        StorageException(e, StorageException.Reason.MIGRATION_FAILED))
                }
            }
        }
        // Reached when no legacy key holds a value, when the encrypted commit fails, or after a
        // caught exception.
        return MigrationStatus.NOT_MIGRATED
    }

    /**
     * True if at least one of three keys holds a string; getString with a null default yields null
     * for a missing key.
     */
    private fun hasLegacyData(old: SharedPreferences): Boolean =
        (old.getString(StringDecoder.decodeName("", DecoderSeedGamma.seed().xor(0x9804049C.toInt()).toChar(), DecoderSeedAlpha.seed().xor(0x4CDEF9AA).toChar()), null) != null ||
                old.getString(StringDecoder
                    .decodeNameWide("", DecoderSeedDelta.seed().xor(0xBA093E7A.toInt()).toChar(), DecoderSeedAlpha.seed().xor(0x4CDEF990).toChar(), DecoderSeedDelta.seed().xor(0xBA093EBA.toInt()).toChar()), null) != null ||
                old.getString(StringDecoder.decodeNameWide("", DecoderSeedGamma.seed().xor(0x9804040D.toInt()).toChar(), DecoderSeedAlpha.seed().xor(0x4CDEF9CF).toChar(), DecoderSeedBeta.seed().xor(0xAA995517.toInt()).toChar()), null) != null)

    /**
     * Builds an AES-256-GCM master key, then opens the encrypted file. Key names use deterministic
     * AES-256-SIV, so a name always encrypts the same way and lookups work; values use
     * AES-256-GCM.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun createEncryptedPreferences(context: Context): SharedPreferences {
        val masterKey = MasterKey.Builder(context,
            StringDecoder.decodeName("", DecoderSeedGamma.seed().xor(0x9804041B.toInt()).toChar(), DecoderSeedBeta.seed().xor(0xAA99551C.toInt()).toChar()))
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        val keyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV
        val valueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        return EncryptedSharedPreferences.create(context,
            StringDecoder.decodeNameWide("", DecoderSeedGamma.seed().xor(0x98040437.toInt()).toChar(), DecoderSeedBeta.seed().xor(0xAA99558D.toInt()).toChar(), DecoderSeedDelta.seed().xor(0xBA093EBF.toInt()).toChar()),
            masterKey, keyEncryptionScheme, valueEncryptionScheme)
    }

    /**
     * Each call re-reads the legacy file, so the check and copy run again every time.
     */
    override fun migrate(): MigrationStatus = migratePreferences()
}
