package com.allatro.mobilesdk.digitalkey.internal.api.models

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

/** The reservation fields a key is made from. */
data class AllatroReservation(
    val id: String,
    val externalReservationId: String,
    val locationId: String,
    val lockType: AllatroLockType
)
