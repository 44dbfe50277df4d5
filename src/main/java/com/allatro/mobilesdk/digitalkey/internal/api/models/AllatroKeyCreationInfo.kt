package com.allatro.mobilesdk.digitalkey.internal.api.models

/**
 * keyRetrievalUrl defaults to null when no URL is supplied.
 */
data class AllatroKeyCreationInfo(
    val keyId: String,
    val reservationId: String,
    val keyRetrievalUrl: String? = null,
    /** The locations whose locks the key opens, as the server lists them with the key. */
    val locationIds: List<String> = emptyList()
)

internal fun AllatroKeyCreationInfo.toAllatroKey() = AllatroKey(keyId, reservationId)
