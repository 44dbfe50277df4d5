/*
 * Pairs an Event with its type, and id is read from either _id or id.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class EventData(
    @SerializedName("type") val type: String,
    @SerializedName("_id", alternate = ["id"]) val id: String,
    @SerializedName("attributes") val attributes: Event
)
