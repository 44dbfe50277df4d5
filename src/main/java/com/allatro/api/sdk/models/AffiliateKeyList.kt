/*
 * Gson envelope listing KeysData records under "data", with optional errors, links and meta from
 * the same response.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class AffiliateKeyList (

    @SerializedName("data")
    val data: kotlin.collections.List<KeysData>,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

)
