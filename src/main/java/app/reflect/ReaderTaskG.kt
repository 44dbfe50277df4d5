/*
 * Moves stored credential fields from a plain SharedPreferences file into an
 * EncryptedSharedPreferences file and reports the outcome as a CredentialSource.MigrationStatus.
 * getStorageState is the entry point: it opens the old file, returns NO_DATA when a marker key is
 * absent, then builds the encrypted target and an EncryptedPreferenceStorage wrapper and passes
 * both to migrateData. migrateData runs the old fields through the wrapper's encodeFields and
 * decodeFields, writes the results plus a Base64 SHA-256 checksum into the new file, and clears
 * the old store only after that write commits. Most methods also read and may rewrite the shared
 * counters in the companion object.
 */
package app.reflect

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.HexUtils
import java.io.IOException
import java.security.GeneralSecurityException
import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * keyHandle receives a StorageException only when getStorageState catches a
 * GeneralSecurityException or IOException.
 */
class ReaderTaskG(private val context: Context, private val keyHandle: ErrorReporter) :
    CredentialSource {
    private val logger: Logger = LoggerFactory.getLogger(ReaderTaskG::class.java)!!

    /**
     * The old store counts as populated when one decoded key holds any non-null string, so even an
     * empty string counts as present.
     */
    private fun hasStoredData(preferences: SharedPreferences): Boolean {
        val c = (ConstantSourceC.getConstantB() xor 0x4cdef91d).toChar()
        val i = stateB
        // With the starting counters (stateA 1, stateB 75, stateD 2), (1 + 75) * 75 = 5700 and
        // 5700 % 2 = 0, which equals stateC 0, so the counters stay unchanged.
        if ((stateA + i) * i % stateD != stateC) {
            stateB = 70
            stateC = 36
        }
        return preferences.getString(
            StringDecoder.decodeText(
                "",
                c,
                (ConstantSourceA.getConstantD() xor 0x980404cf.toInt()).toChar()
            ),
            null
        ) != null
    }

    /**
     * Wipes the old data in three steps: the wrapper's own reset, a clear of every old preference,
     * and deletion of a stale file through SettingsStore.
     */
    private fun resetStorage(storage: AbstractDataStorage, preferences: SharedPreferences) {
        storage.reset()
        val i = stateB
        if ((stateA + i) * i % stateD != stateC) {
            stateB = eightyValue()
            stateC = 40
        }
        // commit is synchronous, so the clear is on disk before the stale file is deleted.
        preferences.edit().clear().commit()
        SettingsStore.deleteStaleFile(
            context,
            StringDecoder.decodeText(
                "",
                (ConstantSourceB.getConstantA() xor 0xba093e74.toInt()).toChar(),
                (CharKeyA.getConstantC() xor 0xaa995515.toInt()).toChar()
            ),
            logger
        )
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private fun openPreferences(context: Context): SharedPreferences {
        val sharedPreferences = context.getSharedPreferences(
            StringDecoder.decodeText(
                "",
                (ConstantSourceC.getConstantB() xor 0x4cdef995).toChar(),
                (ConstantSourceC.getConstantB() xor 0x4cdef9a7).toChar()
            ),
            0
        )
        val i = stateB
        if ((stateA + i) * i % stateD != stateC) {
            stateB = 1
            stateC = 95
        }
        return sharedPreferences
    }

    /**
     * Copies the old stored fields into [preferences1] and clears the old store
     * once the copy has been committed.
     */
    @Throws(ApiException::class)
    private fun migrateData(
        storage: AbstractDataStorage,
        preferences: SharedPreferences,
        preferences1: SharedPreferences
    ): Boolean {
        storage.javaClass.simpleName
        return try {
            // This value is the last argument to both EncryptedData objects, so the encode and
            // decode steps share it.
            val string = preferences.getString(
                StringDecoder.decodeText(
                    "",
                    (ConstantSourceB.getConstantA() xor 0xba093eed.toInt()).toChar(),
                    (ConstantSourceC.getConstantB() xor 0x4cdef9aa).toChar()
                ),
                null
            )
            // Either FIRST-segment string can be null when its key is missing. encodeFields
            // decides how a null is handled.
            val bs = storage.encodeFields(
                EncryptedData(
                    preferences.getString(
                        StringDecoder.decodeText(
                            "",
                            (ConstantSourceA.getConstantD() xor 0x98040416.toInt()).toChar(),
                            (ConstantSourceC.getConstantB() xor 0x4cdef9a5).toChar()
                        ),
                        null
                    ),
                    EncryptedData.Segment.FIRST,
                    preferences.getString(
                        StringDecoder.decode(
                            "",
                            (ConstantSourceC.getConstantB() xor 0x4cdef91b).toChar(),
                            (ConstantSourceB.getConstantA() xor 0xba093e3f.toInt()).toChar(),
                            (ConstantSourceA.getConstantD() xor 0x980404cd.toInt()).toChar()
                        ),
                        null
                    ),
                    EncryptedData.Segment.FIRST,
                    string
                )
            )
            // Nothing written through this editor reaches disk until the commit near the end of
            // the method.
            val editor = preferences1.edit()
            editor.putString(
                StringDecoder.decodeText(
                    "",
                    (CharKeyA.getConstantC() xor 0xaa995588.toInt()).toChar(),
                    (CharKeyA.getConstantC() xor 0xaa995513.toInt()).toChar()
                ),
                ByteArrayCodec.encode(bs)
            )
            val s1 = StringDecoder.decodeText(
                "",
                (ConstantSourceC.getConstantB() xor 0x4cdef9f4).toChar(),
                (CharKeyA.getConstantC() xor 0xaa99551c.toInt()).toChar()
            )
            // The checksum covers the encoded byte arrays fed in order, so chunks [1, 2] and [3]
            // hash the same as one chunk [1, 2, 3], while [3] then [1, 2] hashes differently.
            val digest = SHA256Digest()
            for (bs2 in bs.asIterable()) {
                digest.update(bs2, 0, bs2.size)
            }
            val bs2 = ByteArray(digest.digestSize)
            digest.doFinal(bs2, 0)
            val s2 = Base64.toBase64String(bs2)
            editor.putString(s1, s2)
            val string1 = preferences.getString(
                StringDecoder.decode(
                    "",
                    (ConstantSourceC.getConstantB() xor 0x4cdef938).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x98040459.toInt()).toChar(),
                    (CharKeyA.getConstantC() xor 0xaa995516.toInt()).toChar()
                ),
                null
            )
            // The SECOND segment is optional. When its key is absent, nothing is written for it
            // and the migration can still succeed.
            if (string1 != null) {
                val string2 = preferences.getString(
                    StringDecoder.decodeText(
                        "",
                        (ConstantSourceC.getConstantB() xor 0x4cdef9f1).toChar(),
                        (CharKeyA.getConstantC() xor 0xaa99551d.toInt()).toChar()
                    ),
                    null
                )
                val bs1 = storage.decodeFields(
                    EncryptedData(
                        string1,
                        EncryptedData.Segment.SECOND,
                        string2,
                        EncryptedData.Segment.SECOND,
                        string
                    )
                )
                val s3 = StringDecoder.decode(
                    "",
                    (CharKeyA.getConstantC() xor 0xaa99556b.toInt()).toChar(),
                    (ConstantSourceA.getConstantD() xor 0x98040413.toInt()).toChar(),
                    (ConstantSourceC.getConstantB() xor 0x4cdef9a1).toChar()
                )
                // This field set is stored as hex, while the first field set is stored through
                // ByteArrayCodec.
                editor.putString(s3, HexUtils.toHex(bs1))
            }
            // Only a successful commit clears the old data. A failed commit leaves the old store
            // intact and returns false, which getStorageState maps to MIGRATION_FAILED.
            val result = editor.commit()
            if (result) {
                resetStorage(storage, preferences)
            }
            result
        } catch (e: Exception) {
            // An ApiException clears the old data before the exception is rethrown. Other
            // exceptions leave the old data in place and are rethrown unchanged.
            if (e is ApiException) {
                resetStorage(storage, preferences)
            }
            val i = stateB
            if ((stateA + i) * i % stateD != stateC) {
                stateB = eightyValue()
                stateC = eightyValue()
            }
            throw e
        }
    }

    override fun getStorageState(): CredentialSource.MigrationStatus {
        val i = stateB
        if ((stateA + i) * i % stateD != stateC) {
            stateB = eightyValue()
            stateC = eightyValue()
        }
        val preferences = openPreferences(context)
        // The encrypted target is not created when there is nothing to migrate.
        if (!hasStoredData(preferences)) {
            return CredentialSource.MigrationStatus.NO_DATA
        }
        try {
            val preferences1 = createEncryptedPreferences(context)
            val storage = wrapPreferences(preferences)
            if (migrateData(storage, preferences, preferences1)) {
                return CredentialSource.MigrationStatus.MIGRATED
            }
            return CredentialSource.MigrationStatus.MIGRATION_FAILED
        } catch (e: Exception) {
            // Only GeneralSecurityException and IOException are reported to keyHandle. Every
            // exception, including an ApiException thrown by migrateData, is rethrown wrapped as
            // DATA_STORAGE_DECRYPTION_FAILED.
            when (e) {
                is GeneralSecurityException, is IOException -> {
                    keyHandle.report(StorageException(e, StorageException.Cause.DECRYPTION))
                }
            }
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    /**
     * Returns a fresh storage backed by SecureKeyStore. It is not used by the migration path in
     * this class.
     */
    fun createSession(): AbstractDataStorage {
        val i = stateB
        // This check tests against 0 instead of stateC. With stateA 1 and stateB 75, 75 * 76 =
        // 5700 is even, so the branch is skipped.
        if (i * (stateA + i) % twoValue() != 0) {
            stateB = eightyValue()
            stateC = 16
        }
        return EncryptedChannel(SecureKeyStore(context))
    }

    fun wrapPreferences(preferences: SharedPreferences): AbstractDataStorage {
        val storage = EncryptedPreferenceStorage(preferences)
        val i = stateB
        if ((stateA + i) * i % twoValue() != zeroValue()) {
            stateB = eightyValue()
            stateC = 74
        }
        return storage
    }

    /**
     * Builds an AES256-GCM master key under a decoded alias. It then opens the encrypted file with
     * AES256-SIV key names, which are deterministic so lookups by name still work, and AES256-GCM
     * values. Keystore or file errors propagate as the declared exceptions.
     */
    @Throws(GeneralSecurityException::class, IOException::class)
    fun createEncryptedPreferences(context: Context): SharedPreferences {
        val key = MasterKey.Builder(
            context,
            StringDecoder.decodeText(
                "",
                (ConstantSourceA.getConstantD() xor 0x980404be.toInt()).toChar(),
                (ConstantSourceB.getConstantA() xor 0xba093ebe.toInt()).toChar()
            )
        ).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        val scheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV
        val scheme1 = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        val c = (CharKeyA.getConstantC() xor 0xaa995559.toInt()).toChar()
        val c1 = (ConstantSourceC.getConstantB() xor 0x4cdef969).toChar()
        val i = ConstantSourceC.getConstantB() xor 0x4cdef9a5
        val i1 = stateB
        if (i1 * (stateA + i1) % stateD != 0) {
            stateB = eightyValue()
            stateC = 32
        }
        return EncryptedSharedPreferences.create(
            context,
            StringDecoder.decode("", c, c1, i.toChar()),
            key,
            scheme,
            scheme1
        )
    }

    /**
     * While stateA is 1, (stateA + stateB) * stateB multiplies two consecutive integers, so it is
     * always even. With stateD 2 and stateC 0, every check matches as long as these fields keep
     * their starting values, and no branch rewrites them.
     */
    companion object {
        // Counters read and updated by the checks spread through the methods above.
        @JvmField
        var stateA = 1

        @JvmField
        var stateB = 75

        @JvmField
        var stateC = 0

        @JvmField
        var stateD = 2

        @JvmStatic
        fun zeroValue(): Int = 0

        @JvmStatic
        fun eightyValue(): Int = 80

        @JvmStatic
        fun twoValue(): Int = 2
    }
}
