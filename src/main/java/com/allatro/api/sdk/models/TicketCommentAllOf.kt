/*
 * Carries a comment's _created, _updated and id strings; Gson reads the id from "_id" or "id".
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TicketCommentAllOf (

        @SerializedName("_created")
        val created: String,

        @SerializedName("_updated")
        val updated: String,

        @SerializedName(value="_id", alternate = ["id"])
        val id: String

)
