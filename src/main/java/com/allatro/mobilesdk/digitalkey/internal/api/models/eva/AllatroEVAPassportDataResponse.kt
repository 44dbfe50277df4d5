package com.allatro.mobilesdk.digitalkey.internal.api.models.eva

import com.google.gson.annotations.SerializedName

/** What the server answers to the passport data of an ID verification: its status and why. */
data class AllatroEVAPassportDataResponse(
    @SerializedName("reservation_id")
    val reservationId: String,
    @SerializedName("status")
    val status: String?,
    @SerializedName("message")
    val message: String?
)
