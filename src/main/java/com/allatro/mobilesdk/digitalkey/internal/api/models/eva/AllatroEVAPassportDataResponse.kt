package com.allatro.mobilesdk.digitalkey.internal.api.models.eva

/** What the server answers to the passport data of an ID verification. */
data class AllatroEVAPassportDataResponse(
    val reservationId: String,
    val status: String?,
    val message: String?
)
