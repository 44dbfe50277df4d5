package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Holds only the links and meta properties, both optional and null when absent from the JSON.
 */
data class MetaResponseAllOf(
    /**
     * Links to access additional functionality related to the response, or for pagination
     */
    @SerializedName("links")
    val links: Links? = null,
    /**
     * This meta object is included only if the response returns a collection of objects   It provides the count, pagination, ETC  info for the response returned
     */
    @SerializedName("meta")
    val meta: Meta? = null
)
