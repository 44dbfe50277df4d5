package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Ticket details sent in a request.
 */
data class TicketDetailsRequest(

        /** Required. The ticket type. */
        @SerializedName("type") val type: String,

        /** Required. The affiliate id. */
        @SerializedName("affiliate_id") val affiliateId: String,

        /** Required. The acting user. */
        @SerializedName("acting_user") val actingUser: String,

        /** Required. The full name of the acting user. */
        @SerializedName("acting_user_full_name") val actingUserFullName: String,

        /** Optional. The source. */
        @SerializedName("source") val source: String? = null,

        /** Optional. The reservation id. */
        @SerializedName("reservation_id") val reservationId: String? = null,

        /** Optional. The reservation confirmation number. */
        @SerializedName("confirmation_num") val confirmationNum: String? = null,

        /** Optional. The reservation state. */
        @SerializedName("reservation_state") val reservationState: String? = null,

        /** Optional. The room number. */
        @SerializedName("room") val room: String? = null,

        /** Optional. The floor number. */
        @SerializedName("floor") val floor: String? = null,

        /** Optional. The guest name. */
        @SerializedName("guest_name") val guestName: String? = null,

        /** Optional. Whether to notify. */
        @SerializedName("notify") val notify: Boolean? = null,

        /** Optional. The ticket body. */
        @SerializedName("body") val body: Map<kotlin.String, Any?>? = null

)
