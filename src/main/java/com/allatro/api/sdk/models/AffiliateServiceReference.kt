package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Reference to an affiliate service, which is essentially a relation to a
 * specific service type of an affiliate.
 *
 */

data class AffiliateServiceReference(

    @SerializedName("service")
    val service: String,

    @SerializedName("weight")
    val weight: String
)
