/*
 * Fetches the lock vendor's invitation code for an app install through the shared KcsbaseApi,
 * looking it up by the install's user id and install id.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Single

/** The digital-key service calls that belong to an app install rather than to a key. */
internal interface DksClient {
    fun getAssaAbloyInvitationCode(appInstall: AllatroAppInstall): Single<String>
}

internal class DksClientImpl(
    private val kcsbaseApi: KcsbaseApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : DksClient {
    override fun getAssaAbloyInvitationCode(appInstall: AllatroAppInstall): Single<String> =
        safeSingleFromRunnable(logger) {
            // A response with no code fails the Single with an IllegalStateException that names
            // the install, so a successful result always holds a non-null code.
            kcsbaseApi.getAssaAbloyEndpoint(appInstall.userId, appInstall.appInstallId).assaAbloyInvitationCode
                ?: throw IllegalStateException("No invitation code for app install ${appInstall.appInstallId}")
        }.handleOutdatedToken(logger, credentialsProvider)
}
