/*
 * Gson envelope listing AffiliateData records under "data", alongside the optional errors, links
 * and meta of the response.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliateList (

    @SerializedName("data")
    val data: kotlin.collections.List<AffiliateData>,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
