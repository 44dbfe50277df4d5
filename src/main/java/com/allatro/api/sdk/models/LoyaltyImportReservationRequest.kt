/*
 * Gson-mapped request body that wraps one loyalty import payload under data.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LoyaltyImportReservationRequest (
    @SerializedName("data")
    
    val `data`: LoyaltyImportReservationRequestData
)
