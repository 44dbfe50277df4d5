/*
 * Gson model of the meta block shared by UserMetaResponse, UserMetaResponseAllOf and UserResponse,
 * with each field null when its key is absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * expires_in is read as BigDecimal, so a fractional number loads without rounding.
 */
data class UserMetaResponseAllOfMeta (

    @SerializedName("scope")
    val scope: String? = null,

    @SerializedName("client_id")
    val clientId: String? = null,

    @SerializedName("expires_in")
    val expiresIn: BigDecimal? = null,

    @SerializedName("oauth_app_type")
    val oauthAppType: String? = null,

    @SerializedName("oauth_app_name")
    val oauthAppName: String? = null

    ){

}
