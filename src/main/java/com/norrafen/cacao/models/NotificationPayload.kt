/*
 * Holds the optional details attached to a user message's notification, mapped by Gson from
 * snake_case JSON keys. Every field is nullable and defaults to null, so a key missing from the
 * JSON leaves its field null. The times are typed as threetenbp OffsetDateTime, and the request
 * state uses the SDK's TicketStatus rather than a plain string.
 */
package com.norrafen.cacao.models

import com.google.gson.annotations.SerializedName
import com.allatro.api.sdk.models.TicketStatus

import org.threeten.bp.OffsetDateTime

data class NotificationPayload(

    @SerializedName("start_time")
    val startTime: OffsetDateTime? = null,
    @SerializedName("end_time")
    val endTime: OffsetDateTime? = null,

    @SerializedName("img_source")
    val imgSource: String? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("link")
    val link: String? = null,

    @SerializedName("trigger")
    val trigger: String? = null,

    @SerializedName("service_name")
    val serviceName: String? = null,

    @SerializedName("service_request_state")
    val serviceRequestState: TicketStatus? = null,

    @SerializedName("service_ticket_id")
    val serviceTicketId: String? = null,

    @SerializedName("comment_count")
    val commentCount: Int? = null

)
