/*
 * Carries only the attributes and optional relationships of an install, without type or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallDataAllOf (

    @SerializedName("attributes")
    val attributes: AppInstall,

    @SerializedName("relationships")
    val relationships: AppInstallRelationships? = null

) {

}
