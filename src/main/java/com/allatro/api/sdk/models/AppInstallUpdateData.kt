/*
 * Update payload whose type and id are declared non-null, while its attributes hold the optional
 * hidden flag and platform id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallUpdateData (

    @SerializedName("type")
    val type: kotlin.String,

    @SerializedName("_id", alternate = ["id"])
    val id: kotlin.String,

    @SerializedName("attributes")
    val attributes: AppInstallUpdate

) {

}
