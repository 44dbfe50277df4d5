/*
 * Gson model pairing a string value with a string status, each left null when absent.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class Overall(
    @SerializedName("value")
    var value: String? = null,
    @SerializedName("status")
    var status: String? = null,
)
