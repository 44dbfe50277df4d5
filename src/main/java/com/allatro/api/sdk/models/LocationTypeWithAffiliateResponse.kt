/*
 * Gson-mapped response holding one location type under data and a required list of affiliate
 * records under included, plus optional errors, links and meta.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypeWithAffiliateResponse (
    @SerializedName("data")
    
    val data: LocationTypeData,
    @SerializedName("included")
    
    val included: List<AffiliateData>,
    @SerializedName("errors")
    
    val errors: List<Error>? = null,
    @SerializedName("links")
    
    val links: Links? = null,
    @SerializedName("meta")
    
    val meta: Meta? = null
)
