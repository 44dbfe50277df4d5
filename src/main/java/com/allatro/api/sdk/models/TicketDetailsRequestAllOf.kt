package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * Holds only the acting-user fields and the body, each under the same JSON key that
 * TicketDetailsRequest uses.
 */
data class TicketDetailsRequestAllOf (

    /* 
 * The acting user 
 */
    @SerializedName("acting_user")
    val actingUser: String,

    /* 
 * The full name of the acting user 
 */
    @SerializedName("acting_user_full_name")
    val actingUserFullName: String,

    @SerializedName("body")
    val body: Map<kotlin.String, Any?>? = null
) {
}
