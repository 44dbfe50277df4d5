/*
 * Gson maps one app install here: id reads from either _id or id, and relationships stays null
 * when the key is absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallData (

    @SerializedName("type")
    val type: kotlin.String,

    @SerializedName("_id", alternate = ["id"])
    val id: kotlin.String,

    @SerializedName("attributes")
    val attributes: AppInstall,

    @SerializedName("relationships")
    val relationships: AppInstallRelationships? = null

) {

}
