/*
 * Declares the sign-in contract and its HTTP side: a provider interface on top of the SDK
 * credentials provider, token storage, and a client for the OAuth token endpoint.
 * AuthApiClientImpl posts form-encoded grant requests through its own AllatroClient on accountApi.
 * It turns each TokenResponse into AllatroTokens with an absolute expiry computed from the
 * caller's clock. Both calls are Singles built with fromCallable, so nothing is sent until
 * subscription.
 */
package com.allatro.auth

import android.content.Context
import com.allatro.api.sdk.infrastructure.AllatroClient
import com.allatro.api.sdk.models.TokenResponse
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import org.threeten.bp.Instant
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.POST

/** Signs the user in with a code from the account service and keeps the API token fresh. */
interface AllatroBaseCredentialsProvider : AllatroSdkCredentialsProvider {
    fun getAuthConfig(): AllatroAuthConfiguration
    /** Exchanges the sign-in [authCode] for tokens and stores them. */
    fun performAuth(authCode: String): Completable
    fun hasPersistedToken(): Single<Boolean>
    /** Forgets the stored tokens (sign out). */
    fun wipe()
}

/** The app's registration with the account service. */
data class AllatroAuthConfiguration(val clientId: String, val redirectUri: String)

/**
 * An access token with the absolute instant it stops being valid.
 */
data class AllatroAuthTokenWithExpiration(val token: String, val expiration: Instant)

interface TokenPersister {
    fun getTokens(): Maybe<AllatroTokens>
    fun saveTokens(tokens: AllatroTokens)
    fun removeTokens()
}

/** The account service's token calls. */
interface AuthApiClient {
    fun exchangeAuthCodeToToken(authCode: String, now: Instant): Single<AllatroTokens>
    fun refreshToken(refreshToken: String, now: Instant): Single<AllatroTokens>
}

/** The OAuth token endpoint on [ApiEnvironment.accountApi]. */
interface AuthApi {
    /**
     * Retrofit 1 leaves out a form field whose value is null, so each grant sends only its own
     * code or refresh_token.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    fun token(
        @Field("grant_type") grantType: String,
        @Field("code") code: String?,
        @Field("refresh_token") refreshToken: String?,
        @Field("client_id") clientId: String,
        @Field("redirect_uri") redirectUri: String?
    ): TokenResponse
}

class AuthApiClientImpl(
    context: Context,
    environment: ApiEnvironment,
    private val config: AllatroAuthConfiguration
) : AuthApiClient {
    /**
     * Built when the object is constructed, on accountApi rather than baseApi.
     */
    private val api = AllatroClient.Builder(context).defaultBaseUrl(environment.accountApi)
        .doNotEnforceSingleton().build().api(AuthApi::class.java)

    /**
     * fromCallable runs the blocking call on subscription, on the caller's scheduler; a
     * RetrofitError or a checkNotNull failure becomes the Single's error.
     */
    override fun exchangeAuthCodeToToken(authCode: String, now: Instant) = Single.fromCallable {
        api.token("authorization_code", authCode, null, config.clientId, config.redirectUri).toTokens(now)
    }

    override fun refreshToken(refreshToken: String, now: Instant) = Single.fromCallable {
        // The refresh grant sends no redirect_uri; the code grant sends it.
        api.token("refresh_token", null, refreshToken, config.clientId, null).toTokens(now)
    }

    /**
     * Expiry is now plus expiresIn seconds: with now at 12:00:00Z and expiresIn 3600, expiration
     * is 13:00:00Z. A missing token throws IllegalStateException.
     */
    private fun TokenResponse.toTokens(now: Instant) = AllatroTokens(
        AllatroAuthTokenWithExpiration(checkNotNull(accessToken) { "No access token" }, now.plusSeconds(expiresIn.toLong())),
        checkNotNull(refreshToken) { "No refresh token" }
    )
}
