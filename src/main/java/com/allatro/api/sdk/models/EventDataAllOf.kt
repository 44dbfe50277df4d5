/*
 * Gson model that wraps a single Event under the JSON key attributes.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class EventDataAllOf (

    @SerializedName("attributes")
    val attributes: Event,

    ) {
}
