package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Full ticket response.
 *
 * @param id Ticket ID.
 * @param severity Ticket severity
 * @param label Ticket label
 * @param delivery Ticket delivery type
 * @param isImmediate Whether the ticket is delivered immediately
 * @param channel Ticket channel
 * @param assigned Email of assigned operator
 * @param rating User's rating of this ticket
 * @param timestamp Ticket creation (or last status change) timestamp
 * @param posOrderId Unique identifier of POS order related to this ticket.
 */


data class TicketDetailsResponseAllOf (

    @SerializedName(value = "_id", alternate = ["id"]) val id: kotlin.String,

    @SerializedName(value = "severity") val severity: kotlin.String,

    @SerializedName(value = "label") val label: kotlin.String,

    @SerializedName(value = "delivery") val delivery: kotlin.String,

    @SerializedName(value = "is_immediate") val isImmediate: kotlin.Boolean,

    @SerializedName(value = "channel") val channel: kotlin.String,

    @SerializedName(value = "body") val body: kotlin.collections.List<TicketDetailsPart>? = null,

    @SerializedName(value = "status") val status: TicketStatus? = null,

    @SerializedName(value = "_links") val links: LinkData? = null,

    @SerializedName(value = "assigned") val assigned: kotlin.String? = null,

    @SerializedName(value = "rating") val rating: kotlin.Int? = null,

    @SerializedName(value = "timestamp") val timestamp: kotlin.String? = null,

    @SerializedName(value = "pos_order_id") val posOrderId: kotlin.String? = null,

    @SerializedName(value = "external_id") val externalId: kotlin.String? = null,

    @SerializedName(value = "provider_type") val providerType: kotlin.String? = null,

    @SerializedName(value = "_error") val error: Error? = null

)
