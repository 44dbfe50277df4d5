/*
 * Gson maps one photo security or quality entry into this holder; value, status and key stay null
 * when absent.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models.idverificationdata

import com.google.gson.annotations.SerializedName

data class PhotoSecurityAndQuality(
    @SerializedName("value")
    var value: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("key")
    var key: String? = null
)
