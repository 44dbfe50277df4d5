package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * @param idValid inCode verification response. Is id valid?
 */
data class IncodeVerificationResponse (
    /* inCode verification response. Is id valid? */
    @SerializedName(value="id_valid")
    val idValid: kotlin.Boolean
)
