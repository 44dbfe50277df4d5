/*
 * Inspects a stored settings record and never reports a migration: it rejects the record with an
 * endpoint error or returns not migrated.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Validates an existing endpoint session
 */
class EndpointSessionValidator(private val credentials: SettingsStore2) : CredentialSource {

    private val logger: Logger = LoggerFactory.getLogger(EndpointSessionValidator::class.java)!!

    @Throws(ApiException::class)
    override fun restore(): CredentialSource.MigrationStatus =
        when {
            (credentials.userName == null || credentials.isEnabled) -> {
                // Reached when the user name is null or the enabled flag is set; only a named,
                // disabled record passes.
                throw ApiException(InternalErrorCode.ENDPOINT_ERROR)
            }
            else -> CredentialSource.MigrationStatus.NOT_MIGRATED
        }
}
