/*
 * Body for posting a ticket comment, with each field sent under its snake_case key. Kotlin types
 * make every field non-null, so callers must supply all seven.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TicketCommentRequest (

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
        val actingUserFullName: String
)
