/*
 * Same shape as Overall: the value is kept as a String, not a number, and the status is a string;
 * either stays null if missing.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class OverallConfidence(
    @SerializedName("value")
    var value: String? = null,
    @SerializedName("status")
    var status: String? = null
)
