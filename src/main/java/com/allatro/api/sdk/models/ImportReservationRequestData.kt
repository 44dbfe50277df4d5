package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Import reservation request data
 *
 * @property type
 * @property attributes
 */
data class ImportReservationRequestData
(
        @SerializedName("type") val type: String,
        @SerializedName("attributes") val attributes: ImportReservationRequestAttrs
)
