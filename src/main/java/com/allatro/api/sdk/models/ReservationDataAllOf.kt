/*
 * Gson model for the reservation-specific part of the entity, with required attributes and
 * optional relationships and meta.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class ReservationDataAllOf(

    @SerializedName("attributes")
    val attributes: Reservation,

    @SerializedName("relationships")
    val relationships: ReservationRelations? = null,

    @SerializedName("meta")
    val meta: ReservationMeta? = null
)
