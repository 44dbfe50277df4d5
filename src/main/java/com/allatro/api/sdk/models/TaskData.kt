/*
 * Typed resource wrapping Task attributes; Gson fills id from either the "_id" or "id" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TaskData(
    @SerializedName("type")
    val type: String,
    @SerializedName(value = "_id", alternate = ["id"])
    val id: String,
    @SerializedName("attributes")
    val attributes: Task
)
