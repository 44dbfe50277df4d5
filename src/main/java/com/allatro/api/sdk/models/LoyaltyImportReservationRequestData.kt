/*
 * Data part of a loyalty import request that pairs a type string with its required attributes.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LoyaltyImportReservationRequestData (
    @SerializedName("type")
    
    val type: String,
    @SerializedName("attributes")
    
    val attributes: LoyaltyImportReservationRequestAttrs
)
