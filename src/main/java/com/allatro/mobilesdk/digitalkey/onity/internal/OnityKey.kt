/*
 * Onity key parsed by Gson: an auth code and an optional location list.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.google.gson.annotations.SerializedName

data class OnityKey(
    @SerializedName("auth_code") val authCode: String,
    @SerializedName("location_list") val locations: List<String>?
)
