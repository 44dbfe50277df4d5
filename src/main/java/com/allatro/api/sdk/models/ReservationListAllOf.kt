/*
 * Gson shape carrying only the required data list of ReservationData.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class ReservationListAllOf(
    @SerializedName("data") val data: List<ReservationData>
)
