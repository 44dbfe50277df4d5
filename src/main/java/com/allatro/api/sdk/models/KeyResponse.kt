/*
 * Gson-mapped envelope whose data field holds a single key record.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyResponse (
    @SerializedName("data")
    val data: KeyData
)
