/*
 * Gson shape holding only the data member, with no Parcel support.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class ReservationDetailsAllOf(
    @SerializedName("data") val data: ReservationData
)
