/*
 * Models a full affiliate permissions reply: the required data and included lists plus the
 * optional errors, links and meta envelope.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Repeats the two required lists of AffiliatePermissionsResponseAllOf and adds three envelope
 * fields that default to null when omitted.
 */
data class AffiliatePermissionsResponse (

    @SerializedName("included")
    val included: kotlin.collections.List<AffiliatePermissionsIncluded>,

    @SerializedName("data")
    val data: kotlin.collections.List<AffiliatePermissionsData>,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
