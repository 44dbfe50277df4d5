package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Credentials token for accessing services.
 */
data class ServiceCredentials(
    @SerializedName("data")
    val data: String,
    @SerializedName("is_valid")
    val isValid: Boolean,
    @SerializedName("activated")
    val activated: Boolean? = null,
    @SerializedName("start_time")
    val startTime: String? = null,
    @SerializedName("expiration_time")
    val expirationTime: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("modified_at")
    val modifiedAt: String? = null
) {
}
