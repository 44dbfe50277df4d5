/*
 * Holds an install's owner link, left null when the key is absent.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AppInstallRelationships (

    @SerializedName("owner")
    val owner: Relation? = null

) {

}
