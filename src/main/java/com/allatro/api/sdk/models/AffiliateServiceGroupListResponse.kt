package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Wrapper for a list of service groups.
 *
 */

data class AffiliateServiceGroupListResponse(

    @SerializedName("_items")
    val items: List<AffiliateServiceGroup>? = null
)
