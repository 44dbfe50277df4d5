/*
 * Holds only the required included and data lists, which AffiliatePermissionsResponse also carries
 * beside its optional envelope fields.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliatePermissionsResponseAllOf (

    @SerializedName("included")
    val included: kotlin.collections.List<AffiliatePermissionsIncluded>,

    @SerializedName("data")
    val data: kotlin.collections.List<AffiliatePermissionsData>

)
