package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Location list data
 */
data class LocationListAllOf(
    @SerializedName("data")
    val data: List<LocationData>
)
