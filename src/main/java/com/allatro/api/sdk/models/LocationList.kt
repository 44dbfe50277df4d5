package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Location list response
 */
data class LocationList(
    @SerializedName("data")
    val data: List<LocationData>,
    @SerializedName("errors")
    val errors: List<Error>? = null,
    @SerializedName("links")
    val links: Links? = null,
    @SerializedName("meta")
    val meta: Meta? = null
)
