package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson can use the generated no-arg constructor and keep these
 * defaults for absent keys.
 */
data class Task(
    @SerializedName("status")
    val status: TaskState? = null,
    @SerializedName("ready")
    val ready: Boolean = false,
    @SerializedName("successful")
    val successful: Boolean = false,
    @SerializedName("failed")
    val failed: Boolean = false,
    @SerializedName("name")
    val name: String? = null,
    /** Any JSON value: an ID match answers a plain `true` or `false`. */
    @SerializedName("result")
    val result: Any? = null,
    @SerializedName("status_url")
    val statusUrl: String? = null
)
