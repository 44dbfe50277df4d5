/*
 * Describes one lock of a reservation by its name and type, and marks whether it is a common area.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType

internal data class LockEntity(val reservationId: String,
                               val lockName: String,
                               val lockType: AllatroLockType,
                               val isCommonArea: Boolean)
