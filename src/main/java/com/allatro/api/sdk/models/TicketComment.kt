/*
 * Gson-mapped comment made of an author object plus text, source, affiliate, service and
 * acting-user fields. The _created and _updated values are kept as plain strings, and id is read
 * from "_id" or "id".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TicketComment(
    @SerializedName("created_by")
    val createdBy: CommentAuthor,
    @SerializedName("text")
    val text: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("affiliate_id")
    val affiliateId: String,
    @SerializedName("service_id")
    val serviceId: String,
    @SerializedName("acting_user")
    val actingUser: String,
    @SerializedName("acting_user_full_name")
    val actingUserFullName: String,
    @SerializedName("_created")
    val created: String,
    @SerializedName("_updated")
    val updated: String,
    @SerializedName(value = "_id", alternate = ["id"])
    val id: String
)
