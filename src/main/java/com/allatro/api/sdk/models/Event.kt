/*
 * Gson-mapped event attributes, where title and venue are declared non-null and the four
 * timestamps default to null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class Event(
    @SerializedName("title") val title: String,
    @SerializedName("venue") val venue: String,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("modified_at") val modifiedAt: String? = null,
    @SerializedName("start_time") val startTime: String? = null,
    @SerializedName("end_time") val endTime: String? = null
)
