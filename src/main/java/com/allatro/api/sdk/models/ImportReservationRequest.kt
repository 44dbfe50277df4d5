package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Import reservation request
 *
 * @property data
 */
data class ImportReservationRequest
(
        @SerializedName("data") val data: ImportReservationRequestData? = null
)
