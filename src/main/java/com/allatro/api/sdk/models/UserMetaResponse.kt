/*
 * Gson model pairing a required meta object with an optional error list.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserMetaResponse (

    @SerializedName("meta")
    val meta: UserMetaResponseAllOfMeta,

    @SerializedName("errors")
    val errors: List<Error>? = null

    ){

}
