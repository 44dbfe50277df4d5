/*
 * Wraps the "_items" list of TicketComment; items stays null unless set.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TicketComments (

        @SerializedName("_items")
    val items: List<TicketComment>? = null

)
