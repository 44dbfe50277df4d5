/*
 * Gson model carrying only the optional affiliate attributes under "attributes".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliateDataAllOf (

    @SerializedName("attributes")
    val attributes: Affiliate? = null

)
