/*
 * Gson model pairing required meta and data objects with an optional error list.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserResponse (

    @SerializedName("meta")
    val meta: UserMetaResponseAllOfMeta,

    @SerializedName("data")
    val data: UserData,

    @SerializedName("errors")
    val errors: List<Error>? = null

    ){

}
