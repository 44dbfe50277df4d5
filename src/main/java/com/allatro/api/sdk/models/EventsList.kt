/*
 * Gson model for a list response: a required list of EventData plus optional errors, links and
 * meta sections.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class EventsList (

    @SerializedName("data")
    val data: kotlin.collections.List<EventData>,

    @SerializedName("errors")
    val errors: kotlin.collections.List<Error>? = null,

    @SerializedName("links")
    val links: Links? = null,

    @SerializedName("meta")
    val meta: Meta? = null

) {
}
