/*
 * Runs MyCheck gateway calls with an auth token. createRequest obtains the token from the
 * credentials provider, stores it in the shared static ApiClient.accessToken, and then runs the
 * request. It maps an HTTP 401 ClientException to AuthError and passes the result through
 * handleOutdatedTokenOpenApi. getRefreshToken is the single call built on it.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.norrafen.mycheck.apis.MyCheckGatewayApi
import com.norrafen.mycheck.infrastructure.ApiClient
import com.norrafen.mycheck.infrastructure.ClientException
import com.norrafen.mycheck.models.RefreshToken
import com.norrafen.mycheck.models.RefreshTokenRequest
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import io.reactivex.Single

class MyCheckClientImpl(
    private val myCheckGatewayApi: MyCheckGatewayApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger,
) : MyCheckClient {

    private fun <T> createRequest(apiRequest: () -> T): Single<T> {
        val call = credentialsProvider.getAuthTokenAsync(logger)
            .doOnSuccess { authToken ->
                ApiClient.accessToken = authToken
            }
            .flatMap {
                safeSingleFromRunnable(logger) {
                    apiRequest()
                }
            }
            .onErrorResumeNext {
                // Only a 401 from the generated client becomes AuthError; all other errors pass
                // through unchanged.
                if (it is ClientException && it.statusCode == 401) {
                    Single.error(AuthError())
                } else {
                    Single.error(it)
                }
            }
        return call.handleOutdatedTokenOpenApi(logger, credentialsProvider)
    }

    override fun getRefreshToken(affiliateId: String): Single<RefreshToken> {
        return createRequest {
            myCheckGatewayApi.refreshToken(RefreshTokenRequest(affiliateId))
        }
    }
}
