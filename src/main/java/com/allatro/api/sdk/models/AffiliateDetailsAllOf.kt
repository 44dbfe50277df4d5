/*
 * Gson model holding only the single affiliate record under the "data" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliateDetailsAllOf (

    @SerializedName("data")
    val data: AffiliateData

)
