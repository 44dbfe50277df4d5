package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Wrapper for a list of affiliate services.
 *
 */

data class AffiliateServiceListResponse(

    @SerializedName("_items")
    val items: List<AffiliateService>? = null
)
