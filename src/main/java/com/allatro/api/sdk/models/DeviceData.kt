/*
 * Holds one device resource for JSON: required attributes, plus optional errors, links, meta and
 * relationships keyed by each annotation's name.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceData (

    @SerializedName("attributes")
    val attributes: Device,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null,

    @SerializedName("relationships")
    val relationships: DeviceRelations? = null

)
