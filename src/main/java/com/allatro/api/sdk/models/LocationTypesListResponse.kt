/*
 * Gson-mapped response holding a list of location types under data, with optional errors, links
 * and meta that default to null when not given.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypesListResponse (
    @SerializedName("data")
    
    val data: List<LocationTypeData>,
    @SerializedName("errors")
    
    val errors: List<Error>? = null,
    @SerializedName("links")
    
    val links: Links? = null,
    @SerializedName("meta")
    
    val meta: Meta? = null
)
