/*
 * Holds only the Task attributes, which Gson reads from the "attributes" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TaskDataAllOf(
    @SerializedName("attributes")
    val attributes: Task
)
