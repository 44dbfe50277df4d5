package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Holds only the included list that DeviceWithLocation adds to the plain device envelope.
 */
data class DeviceWithLocationAllOf(
    /* Other data specific to this data point. */
    @SerializedName("included") val included: List<LocationData>
)
