/*
 * Gson model pairing a type string with an id string, both non-null-typed.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliatePermissionsData (

    @SerializedName("type")
    val type: String,

    @SerializedName("id")
    val id: String

)
