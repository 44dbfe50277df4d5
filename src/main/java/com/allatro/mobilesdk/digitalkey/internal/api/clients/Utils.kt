/*
 * Helpers for the API clients: they wrap blocking calls in RxJava Singles, retry a Single once
 * after refreshing the token when authorization fails, turn reservation external IDs into bounded
 * numeric strings, and filter Parcelable arrays into typed lists. getAuthTokenAsync builds on
 * safeSingleFromRunnable. Both retry helpers call forceTokenUpdate on the credentials provider
 * before the single resubscription, so the retried call runs after that update.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import android.os.Parcelable

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.models.AffiliateData
import com.allatro.api.sdk.models.LocationData
import com.allatro.api.sdk.models.LocationTypeData
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider

import io.reactivex.Single

import java.security.MessageDigest

import kotlin.math.abs

import retrofit.RetrofitError

/**
 * Runs the block on subscription and emits its result. A null result fails through the !! with a
 * NullPointerException, which is reported like any other throwable.
 */
internal fun <T> safeSingleFromRunnable(logger: Logger, runnable: () -> T) = Single.create<T> {
    try {
        it.onSuccess(runnable()!!)
    } catch (e: Throwable) {
        // An error that arrives after the subscriber has disposed can no longer be delivered, so
        // it is logged instead of passed to onError.
        if (!it.isDisposed) {
            it.onError(e)
        } else {
            logger.error("Undelivered RX error", e)
        }
    }
}

// Retries once after forcing a token update when the API answers 401
internal fun <T> Single<T>.handleOutdatedToken(
    logger: Logger,
    credentialsProvider: AllatroSdkCredentialsProvider
) = this
    .retry(1) { error ->
        handleTokenRetryFunc(error, logger, credentialsProvider)
    }

/**
 * Retry predicate that answers true only for a RetrofitError whose response status is 401, after
 * forcing a token update. A missing response gives false, so there is no retry.
 */
private fun handleTokenRetryFunc(
    error: Throwable,
    logger: Logger,
    credentialsProvider: AllatroSdkCredentialsProvider
) = if (error is RetrofitError
    && error.response?.status == NOT_AUTHORIZED) {
    logger.error(
        "Looks like API token is expired - force token update",
        error
    )
    credentialsProvider.forceTokenUpdate()
    true
} else {
    false
}

/**
 * Reads apiToken inside the Single, so the read happens on each subscription rather than when this
 * function is called.
 */
internal fun AllatroSdkCredentialsProvider.getAuthTokenAsync(logger: Logger) =
    safeSingleFromRunnable(logger) { apiToken }

internal fun String.normalizeReservationExternalId(logger: Logger): String {
    // Uses the external ID itself when it is a positive number (optionally with a dashed suffix),
    // otherwise derives a number from its MD5 hash.
    val extIdAsNumber = when {
        // An empty string passes this check, since all() is true when there are no characters. Its
        // toInt() then throws, and the hash is used instead.
        isNumeric(this) -> this
        // Drops the dash and its suffix, so "123-45" becomes "123".
        DASHED_NUMBER_REGEX.matches(this) -> substringBefore('-')
        else -> null
    }?.let { possibleNumber ->
        try {
            // Zero gives null, and a number too large for Int throws NumberFormatException, so
            // both fall back to the hash. "123" stays 123.
            with(possibleNumber.toInt()) {
                if (this > 0) {
                    this
                } else {
                    null
                }
            }
        } catch (exc: NumberFormatException) {
            logger.debug("External ID is not a positive integer: $this")
            null
        }
    } ?: run {
        // Builds an Int from the first four digest bytes, lowest byte first, and takes its
        // absolute value.
        with(MessageDigest.getInstance("MD5").digest(this.toByteArray())) {
            abs(
                this[0] +
                        (this[1] shl 8) +
                        (this[2] shl 16) +
                        (this[3] shl 24)
            )
        }
    }

    // Keeps the result below MAX_RESERVATION_ID, so 1234567890 becomes 1234567890 % 999999999 =
    // 234567891.
    return (extIdAsNumber % MAX_RESERVATION_ID).toString()
}

/**
 * Gives the same single retry as handleOutdatedToken, but it triggers on an AuthError instead of
 * an HTTP 401 RetrofitError.
 */
internal fun <T> Single<T>.handleOutdatedTokenOpenApi(
    logger: Logger, credentialsProvider: AllatroSdkCredentialsProvider
) = this.retry(1) { error ->
    when (error) {
        is AuthError -> {
            logger.error(
                "Looks like API token is expired - force token update",
                error
            )
            credentialsProvider.forceTokenUpdate()
            true
        }

        else -> false
    }
}

private const val NOT_AUTHORIZED = 401
private const val MAX_RESERVATION_ID = 999999999
private val DASHED_NUMBER_REGEX by lazy { "[0-9]+-[0-9]+".toRegex() }

private fun isNumeric(str: String) = str.all { Character.isDigit(it) }

/**
 * Keeps only elements of type TARGET, dropping nulls and other types. A null array gives an empty
 * list.
 */
private inline fun <reified TARGET> filterAndCast(array: Array<*>?) = array?.filterIsInstance<TARGET>()
    ?: emptyList()

internal fun getLocationData(list: Array<out Parcelable?>?) = filterAndCast<LocationData>(list)

internal fun getLocationTypes(list: Array<out Parcelable?>?) = filterAndCast<LocationTypeData>(list)

internal fun getAffiliateData(list: Array<out Parcelable?>?) = filterAndCast<AffiliateData>(list)

/**
 * Converts the byte to Int, sign included, before shifting, so the digest bytes can be combined
 * into one Int.
 */
private infix fun Byte.shl(shift: Int) = this.toInt() shl shift
