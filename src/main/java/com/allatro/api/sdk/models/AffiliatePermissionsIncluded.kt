/*
 * Gson model pairing type and id strings with an AffiliatePermissionsIncludedAttributes payload
 * read from the "attributes" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliatePermissionsIncluded (

    @SerializedName("type")
    val type: String,

    @SerializedName("id")
    val id: String,

    @SerializedName("attributes")
    val attributes: AffiliatePermissionsIncludedAttributes

)
