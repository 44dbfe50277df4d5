package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

/**
 * Holds exactly the four reservation fields that getReservation copies into and out of a
 * AllatroReservation.
 */
internal data class ReservationEntity(val reservationId: String,
                                      val externalReservationId: String,
                                      val locationId: String,
                                      val lockType: AllatroLockType)
