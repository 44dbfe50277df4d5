package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class TicketDetailsListResponse (

        @SerializedName("_items")
        val items: List<TicketDetailsResponse>? = null

)
