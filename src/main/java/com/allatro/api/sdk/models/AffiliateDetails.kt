/*
 * Gson envelope for one affiliate: non-null-typed data plus optional errors, links and meta from
 * the response.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliateDetails (

    @SerializedName("data")
    val data: AffiliateData,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
