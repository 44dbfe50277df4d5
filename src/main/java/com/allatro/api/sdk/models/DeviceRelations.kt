/*
 * Names what a device links to: affiliate, location, device type and user as single relations, and
 * active reservations as a list. All of these are optional.
 */
package com.allatro.api.sdk.models

import com.google.gson.annotations.SerializedName

data class DeviceRelations (

    @SerializedName("affiliate")
    val affiliate: Relation? = null,

    @SerializedName("location")
    val location: Relation? = null,

    @SerializedName("device_type")
    val deviceType: Relation? = null,

    @SerializedName("active_reservations")
    val activeReservations: RelationList? = null,

    @SerializedName("user")
    val user: Relation? = null

)
