/*
 * Top-level envelope: Gson reads the TaskData resource from the "data" key.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TaskDetails(
    @SerializedName("data")
    val data: TaskData
)
