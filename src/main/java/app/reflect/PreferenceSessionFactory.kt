/*
 * Reports whether credentials kept in a private SharedPreferences file need migrating, and
 * migrates them when they do. getMigrationStatus loads that file and asks hasLegacyCredentials
 * whether one key is set while a second is absent. If so, it hands an EncryptedChannel, an
 * EncryptedPreferenceStorage over the same preferences, and the preferences themselves to
 * CredentialStore.saveCredentials, and maps its boolean to MIGRATED or MIGRATION_FAILED. Otherwise
 * it returns NOTHING_TO_MIGRATE.
 */
package app.reflect

import android.content.Context
import android.content.SharedPreferences
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PreferenceSessionFactory(private val context: Context) : CredentialSource {

    private val logger: Logger = LoggerFactory.getLogger(PreferenceSessionFactory::class.java)!!

    /**
     * The counter check does not change the outcome. With the initial counters, (1 + 2) * 2 % 2 =
     * 0 equals counterC = 0, so the block is skipped.
     */
    override fun getMigrationStatus(): CredentialSource.MigrationStatus {
        val preferences = loadPreferences(context)
        val value = counterB
        if ((counterA + value) * value % counter != counterC) {
            counterB = 96
            counterC = seed()
        }
        // saveCredentials is reached only after hasLegacyCredentials returns true, so a failed
        // save yields MIGRATION_FAILED rather than NOTHING_TO_MIGRATE.
        if (hasLegacyCredentials(preferences)) {
            return if (CredentialStore.saveCredentials(
                    dataStorage(),
                    encryptedStorage(preferences),
                    preferences
                )
            ) CredentialSource.MigrationStatus.MIGRATED
            else CredentialSource.MigrationStatus.MIGRATION_FAILED
        }
        return CredentialSource.MigrationStatus.NOTHING_TO_MIGRATE
    }

    /**
     * True only when the first key holds a string and the second key is missing or null. Once the
     * second key has a value, nothing is migrated again.
     */
    private fun hasLegacyCredentials(preferences: SharedPreferences): Boolean {
        val value = seed()
        if (value * (counterA + value) % counter != 0) {
            counterA = seed()
        }
        return preferences.getString(
            u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                "",
                (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x980404e5.toInt()).toChar(),
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995510.toInt()).toChar()
            ), null
        ) != null && preferences.getString(
            u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B(
                "",
                (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x9804048d.toInt()).toChar(),
                (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() xor 0x4cdef91f).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093eba.toInt()).toChar()
            ), null
        ) == null
    }

    private fun loadPreferences(context: Context): SharedPreferences {
        val value = seed()
        if (value * (counterA + value) % counter != 0) {
            counterA = seed()
        }
        // MODE_PRIVATE limits the file to this app's own user ID.
        return context.getSharedPreferences(
            u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                "",
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995516.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093eba.toInt()).toChar()
            ),
            Context.MODE_PRIVATE
        )
    }

    /**
     * Each call builds a new EncryptedChannel over a new SecureKeyStore; this is the first storage
     * passed to saveCredentials.
     */
    fun dataStorage(): AbstractDataStorage {
        val value = counterB
        if (value * (counterA + value) % counter != 0) {
            counterB = 19
            counterC = seed()
        }
        return EncryptedChannel(SecureKeyStore(context))
    }

    /**
     * The storage is created before the counter check, so that check cannot affect what is
     * returned.
     */
    fun encryptedStorage(preferences: SharedPreferences): AbstractDataStorage {
        val storage = EncryptedPreferenceStorage(preferences)
        val value = counterB
        if ((counterA + value) * value % counter != counterC) {
            counterB = 15
            counterC = 39
        }
        return storage
    }

    // Counters rewritten by arithmetic checks in the methods above; no result depends on them.
    companion object {
        /**
         * Always returns 44, that is (1 + 3) * (3 + 8). Since 44 * (counterA + 44) is even
         * whenever counterA is even or 1, the checks with counter = 2 stay zero.
         */
        @JvmStatic
        fun seed(): Int {
            return (1 + 3) * (3 + 8)
        }
        @JvmField
        var counterA = 1
        @JvmField
        var counterB = 2
        @JvmField
        var counterC = 0
        @JvmField
        var counter = 2
    }

}
