/*
 * Gson-mapped response envelope: one required LocationData, plus optional errors, links and meta
 * read from matching JSON keys.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationDetails (

    @SerializedName("data")
    val data: LocationData,

    @SerializedName("errors")
    val errors: List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
