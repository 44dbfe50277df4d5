/*
 * Pairs one required LocationTypeData with optional errors, links and meta under their JSON keys.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypeDetailsResponse(
    @SerializedName("data")
    val data: LocationTypeData,
    @SerializedName("errors")
    val errors: List<Error>? = null,
    @SerializedName("links")
    val links: Links? = null,
    @SerializedName("meta")
    val meta: Meta? = null
)
