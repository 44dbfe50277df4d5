package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Mark a given Message as Read for the current User
 */
data class MarkReadMessageRequest(
    /**
     * This attribute sets when a given message is read by the current user
     */
    @SerializedName("read_flag")
    val readFlag: Boolean? = null
)
