/*
 * Gson-mapped loyalty import result that lists reservations under data, with optional errors,
 * links, meta and included items typed as an array of Android Parcelable.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class LoyaltyImportResult (
    @SerializedName("data")
    
    val data: List<ReservationData>,
    @SerializedName("errors")
    
    val errors: List<Error>? = null,
    @SerializedName("links")
    
    val links: Links? = null,
    @SerializedName("meta")
    
    val meta: Meta? = null,
    @SerializedName("included")
    
    val included: Array<android.os.Parcelable>? = null
)
