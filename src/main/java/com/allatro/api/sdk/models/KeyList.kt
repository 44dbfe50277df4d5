/*
 * Wraps a required list of KeyData with optional errors, links, meta and included entries, the
 * included ones kept as untyped string-keyed maps.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class KeyList(
    @SerializedName("data")
    val data: List<KeyData>,

    @SerializedName("errors")
    val errors: List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null,

    @SerializedName("included")
    val included: List<Map<String, Any>>? = null
)
