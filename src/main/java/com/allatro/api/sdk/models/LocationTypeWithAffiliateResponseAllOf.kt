/*
 * Gson-mapped fragment holding only the required included list of affiliate records.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LocationTypeWithAffiliateResponseAllOf (
    @SerializedName("included")
    
    val included: List<AffiliateData>
)
