/*
 * Gson model that pairs a score value with its status, both kept as nullable strings.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class LivenessScore(
    @SerializedName("value")
    var value: String? = null,
    @SerializedName("status")
    var status: String? = null
)
