/*
 * Install as sent in a request; unlike AppInstallData, id may be null, read from _id or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallRequestData (

    @SerializedName("type")
    val type: kotlin.String,

    @SerializedName("_id", alternate = ["id"])
    val id: kotlin.String? = null,

    @SerializedName("attributes")
    val attributes: AppInstall

) {

}
