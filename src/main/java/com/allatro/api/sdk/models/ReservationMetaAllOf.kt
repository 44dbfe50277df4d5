package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Contains meta attributes of a reservation.
 *
 * @property canCheckIn Indicates if guest is eligible for self check-in.
 * @property canCheckOut Indicates if guest is eligible for self check-out.
 * @property isAssigned Indicates if a room has been assigned.
 */
data class ReservationMetaAllOf(
    @SerializedName("folio_details_url")
    val folioDetailsUrl: String? = null,
    @SerializedName("reservation_details_url")
    val reservationDetailsUrl: String? = null,
    @SerializedName("can_check_in")
    val canCheckIn: Boolean? = null,
    @SerializedName("can_check_out")
    val canCheckOut: Boolean? = null,
    @SerializedName("is_due_in")
    val isDueIn: Boolean? = null,
    @SerializedName("is_due_out")
    val isDueOut: Boolean? = null,
    @SerializedName("is_assigned")
    val isAssigned: Boolean? = null
) {
}
