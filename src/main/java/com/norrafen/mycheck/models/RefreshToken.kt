/*
 * Gson models for the token refresh call; the annotations map the Kotlin property names to the
 * gateway's snake_case JSON keys.
 */
package com.norrafen.mycheck.models

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequest(@SerializedName("affiliate_id") val affiliateId: String)

data class RefreshToken(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("publishable_key") val publishableKey: String
)
