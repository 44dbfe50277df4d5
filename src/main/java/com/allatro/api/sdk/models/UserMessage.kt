/*
 * Gson model of one user message in which every property is nullable and defaults to null, so a
 * key missing from the JSON leaves its property null.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName
import com.norrafen.cacao.models.NotificationPayload

/**
 * The id is read from either "_id" or "id", but Gson always writes it back under "_id".
 */
data class UserMessage (

    @SerializedName(value = "_id", alternate = arrayOf("id"))
    val id: String? = null,

    @SerializedName("message")
    val message: String? = null,

    @SerializedName("message_type")
    val messageType: MessageType? = null,

    @SerializedName("reservation_id")
    val reservationId: String? = null,

    @SerializedName("thread_id")
    val threadId: String? = null,

    @SerializedName("scheduled_time")
    val scheduledTime: String? = null,

    @SerializedName("affiliate_id")
    val affiliateId: String? = null,

    @SerializedName("locked")
    val locked: Boolean? = null,

    @SerializedName("dismiss_flag")
    val dismissFlag: Boolean? = null,

    @SerializedName("read_flag")
    val readFlag: Boolean? = null,

    @SerializedName("notification_payload")
    val notificationPayload: NotificationPayload? = null,

    @SerializedName("_created")
    val created: String? = null,

    @SerializedName("_updated")
    val updated: String? = null

    ){

    /**
    * Values: offer,serviceMinusRequest
    */
    enum class MessageType(val value: kotlin.String){

        /**
         * Gson maps enum constants by these annotation names, so "service-request" becomes
         * serviceMinusRequest, and a string matching neither gives a null messageType.
         */
        @SerializedName(value = "offer")
        offer("offer"),

        @SerializedName(value = "service-request")
        serviceMinusRequest("service-request")
    }
}
