/*
 * Maps the ticket service's status strings to constants through SerializedName; an unrecognized
 * status parses as null rather than failing.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * State of a service ticket as the ticket service sends it. Parcels store the ordinal, so new
 * constants go at the end.
 */
enum class TicketStatus {
    @SerializedName("new") NEW,
    @SerializedName("in_progress") IN_PROGRESS,
    @SerializedName("resolved") RESOLVED,
    @SerializedName("closed") CLOSED,
    @SerializedName("canceled") CANCELED
}
