/*
 * Gson model wrapping a single string value, which stays null when the JSON key is missing.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class PhotoQuality(
    @SerializedName("value")
    var value: String? = null,
)
