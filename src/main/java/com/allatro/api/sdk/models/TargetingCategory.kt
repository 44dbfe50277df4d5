/*
 * Gson maps these lower-case JSON strings to the constants; an unknown string reads as null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * What a targeting rule looks at.
 */
enum class TargetingCategory {
    @SerializedName("reservation") RESERVATION,
    @SerializedName("guest") GUEST,
    @SerializedName("location") LOCATION
}
