/*
 * Models one message as Gson reads it from JSON, keyed by the annotated snake_case and
 * underscore-prefixed names. The first seven fields have non-null types and no default, while the
 * rest default to null. A nested NotificationPayload and the MessageType enum complete the shape.
 */
package com.norrafen.cacao.models

import com.google.gson.annotations.SerializedName

import org.threeten.bp.OffsetDateTime

data class UserMessage(

    @SerializedName("_id")
    val id: String,

    @SerializedName("message")
    val message: String,

    @SerializedName("message_type")
    val messageType: MessageType,

    @SerializedName("reservation_id")
    val reservationId: String,

    @SerializedName("affiliate_id")
    val affiliateId: String,

    @SerializedName("_created")
    val created: OffsetDateTime,

    @SerializedName("_updated")
    val updated: OffsetDateTime,

    @SerializedName("thread_id")
    val threadId: String? = null,

    @SerializedName("scheduled_time")
    val scheduledTime: OffsetDateTime? = null,

    @SerializedName("locked")
    val locked: Boolean? = null,

    @SerializedName("dismiss_flag")
    val dismissFlag: Boolean? = null,

    @SerializedName("read_flag")
    val readFlag: Boolean? = null,

    @SerializedName("notification_payload")
    val notificationPayload: NotificationPayload? = null

) {

    /**
     * Gson matches message_type against the SerializedName strings, not the constant names, and
     * value holds that same string.
     */
    enum class MessageType(val value: String) {
        @SerializedName("offer")
        OFFER("offer"),

        @SerializedName("service-request")
        SERVICE_MINUS_REQUEST("service-request")
    }

}
