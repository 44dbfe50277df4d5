/*
 * Attributes of a loyalty import request: a loyalty number and a last name, both required strings.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LoyaltyImportReservationRequestAttrs (
    @SerializedName("loyalty_number")
    
    val loyaltyNumber: String,
    @SerializedName("last_name")
    
    val lastName: String
)
