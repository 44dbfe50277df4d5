/*
 * Gson-mapped holder for one optional token, null when the key is absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DormakabaEndpoint(
    @SerializedName("dormakaba_token") val dormakabaToken: String? = null
)
