/*
 * Gson wrapper holding just the meta object that UserMetaResponse also carries.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class UserMetaResponseAllOf (

    @SerializedName("meta")
    val meta: UserMetaResponseAllOfMeta

    ){

}
