/*
 * Gson model that holds only the data list of EventData entries.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class EventsListAllOf (

    @SerializedName("data")
    val data: kotlin.collections.List<EventData>

) {
}
