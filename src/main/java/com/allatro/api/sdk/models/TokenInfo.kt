/*
 * Gson model of a token's info object; either field may be null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TokenInfo (

    @SerializedName(value = "name") val name: kotlin.String?,

    @SerializedName(value = "email") val email: kotlin.String?

)
