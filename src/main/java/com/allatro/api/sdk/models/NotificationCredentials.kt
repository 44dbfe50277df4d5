package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * This object is used to send metadata with the activation of the Receiver
 */
data class NotificationCredentials(
    @SerializedName("data")
    val `data`: String,
    @SerializedName("is_valid")
    val isValid: Boolean,
    @SerializedName(value = "_id", alternate = ["id"])
    val id: String,
    @SerializedName("activated")
    val activated: Boolean? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("expiration_time")
    val expirationTime: String? = null,
    /**
     * must be a valid timestamp. ex. \"07/15/2020\"
     */
    @SerializedName("created_at")
    val createdAt: String? = null,
    /**
     * must be a valid timestamp. ex. \"07/15/2020\"
     */
    @SerializedName("modified_at")
    val modifiedAt: String? = null
)
