package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Gson response envelope; data and included are non-null in Kotlin, but Gson can still leave them
 * null if the JSON omits them.
 */
data class DeviceWithLocation(
    /* The primary data of this response. */
    @SerializedName("data") val data: DeviceData,
    /* Other data specific to this data point. */
    @SerializedName("included") val included: List<LocationData>,
    /* Any errors that occurred. */
    @SerializedName("errors") val errors: List<Error>? = null,
    /* Any links relating to this object. */
    @SerializedName("links") val links: Links? = null,
    /* Extra information associated with this object. */
    @SerializedName("meta") val meta: Meta? = null
)
