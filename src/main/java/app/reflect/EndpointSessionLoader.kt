package app.reflect

import android.content.Context
import android.content.SharedPreferences
import com.assaabloy.mobilekeys.api.ApplicationProperty
import com.assaabloy.mobilekeys.api.internal.util.ApiException

/**
 * Restores an existing endpoint session by checking its stored state digest.
 */
class EndpointSessionLoader(
    private val context: Context,
    private val endpointProvider: EndpointContext,
    private val properties: List<ApplicationProperty>,
) : CredentialSource {

    /**
     * Recalculates the digest of the endpoint state from the current properties.  If it
     * matches the stored value, the digest is stored again in the new format, a stored
     * preference key is removed and the session is reported as migrated.  Otherwise
     * another preference key is removed and the session is reported as not migrated.
     */
    private fun restoreSession(
        prefs: SharedPreferences,
        credentials: SettingsStore2
    ): CredentialSource.MigrationStatus {
        val credentialsSnapshot = endpointProvider.endpointInfo
        val appSnapshot = endpointProvider.credentials
        val serverSnapshot = endpointProvider.apiConfiguration
        val properties = properties.toTypedArray()

        // First, recompute current state digest
        val calculatedProps = EndpointPropertyBuilder.buildProperties(
            credentialsSnapshot,
            appSnapshot,
            serverSnapshot,
            properties
        )
        val calculatedDigest = PropertiesUpdater.computePropertiesChecksum(calculatedProps)

        // If the stored value matches the recomputed digest, store it in the new format
        return if (credentials.retryCount == calculatedDigest) {
            val digest = calculatedProps.digest()
            endpointProvider.credentials.propertiesChecksum = digest

            val editor = prefs.edit()
            editor.remove(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (KeySeed9804.value() xor 0x98040478.toInt()).toChar(),
                    (KeySeed4CDE.value() xor 0x4cdef99c).toChar(),
                    (KeySeedBA09.value() xor 0xba093ebc.toInt()).toChar()
                )
            )
            editor.commit()

            CredentialSource.MigrationStatus.MIGRATED
        } else {
            val editor = prefs.edit()

            editor.remove(
                StringDecoder.decodeWithTwoKeys(
                    "",
                    (KeySeed9804.value() xor 0x98040420.toInt()).toChar(),
                    (KeySeed9804.value() xor 0x980404cf.toInt()).toChar()
                )
            )
            editor.commit()

            CredentialSource.MigrationStatus.NOT_MIGRATED
        }
    }

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(
            StringDecoder.decodeWithTwoKeys(
                "",
                (KeySeedAA99.value() xor 0xaa9955b9.toInt()).toChar(),
                (KeySeed4CDE.value() xor 0x4cdef9a5).toChar()
            ),
            Context.MODE_PRIVATE
        )

    private fun hasSession(credentials: SettingsStore2) =
        credentials.retryCount != -1L

    @Throws(ApiException::class)
    override fun restore(): CredentialSource.MigrationStatus {
        val prefs = preferences(context)
        val credentials = endpointProvider.credentials
        return if (hasSession(credentials)) {
            val updatedCredentials = endpointProvider.credentials
            restoreSession(prefs, updatedCredentials)
        } else {
            CredentialSource.MigrationStatus.NOT_MIGRATED
        }
    }
}
