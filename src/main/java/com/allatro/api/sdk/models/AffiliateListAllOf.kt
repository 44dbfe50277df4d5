/*
 * Gson model with only the list of affiliate records under "data".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliateListAllOf (

    @SerializedName("data")
    val data: kotlin.collections.List<AffiliateData>

)
