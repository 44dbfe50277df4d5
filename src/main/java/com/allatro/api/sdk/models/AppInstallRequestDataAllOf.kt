/*
 * Wraps only the update attributes, without type or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallRequestDataAllOf (

    @SerializedName("attributes")
    val attributes: AppInstallUpdate

) {

}
