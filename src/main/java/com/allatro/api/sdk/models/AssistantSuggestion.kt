package com.allatro.api.sdk.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Model representing a service suggested by the assistant.
 *
 * @param service The suggested service to use
 * @param confidence The confidence level for the suggested service
 */
@Keep
data class AssistantSuggestion(
    @SerializedName("service")
    val service: String,
    @SerializedName("confidence")
    val confidence: BigDecimal
)
