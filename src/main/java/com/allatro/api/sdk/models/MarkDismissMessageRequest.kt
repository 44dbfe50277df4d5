package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Mark a given Message as Dismissed for the current User
 */
data class MarkDismissMessageRequest(
    /**
     * This attribute sets when a given message is dismissed from the an active user session
     */
    @SerializedName("dismiss_flag")
    val dismissFlag: Boolean? = null
)
