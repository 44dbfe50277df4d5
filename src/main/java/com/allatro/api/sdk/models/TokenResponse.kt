/*
 * Gson model of a token response: the string fields and the nested TokenInfo are nullable, while
 * expiresIn and uid are declared as non-null Ints.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TokenResponse (

    @SerializedName(value = "access_token") val accessToken: kotlin.String?,

    @SerializedName(value = "token_type") val tokenType: kotlin.String?,

    @SerializedName(value = "expires_in") val expiresIn: kotlin.Int,

    @SerializedName(value = "refresh_token") val refreshToken: kotlin.String?,

    @SerializedName(value = "scope") val scope: kotlin.String?,

    @SerializedName(value = "uid") val uid: kotlin.Int,

    @SerializedName(value = "info") val info: TokenInfo?

)
