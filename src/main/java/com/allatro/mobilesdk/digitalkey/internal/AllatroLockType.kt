/*
 * Defines the lock systems the SDK supports. It adds two conversions: one gives a display name for
 * each lock system in log messages, and one maps a reservation's public key type onto the matching
 * internal lock type.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType

/** The lock systems the SDK opens doors with. */
enum class AllatroLockType {
    ASSA_ABLOY, DORMAKABA, SALTO, HAFELE, MIWA, ONITY, OPEN_KEY
}

/**
 * Gives the lock name used in log text. The spelling does not always match the enum constant, for
 * example "AssaAbloy" for ASSA_ABLOY and "MIWA" for MIWA.
 */
internal val AllatroLockType.lockNameForLogging: String
    get() {
        return when (this) {
            AllatroLockType.ASSA_ABLOY -> "AssaAbloy"
            AllatroLockType.DORMAKABA -> "Dormakaba"
            AllatroLockType.SALTO -> "Salto"
            AllatroLockType.HAFELE -> "Hafele"
            AllatroLockType.MIWA -> "MIWA"
            AllatroLockType.ONITY -> "Onity"
            AllatroLockType.OPEN_KEY -> "OpenKey"
            else -> this.toString()
        }
    }

/**
 * Maps each listed key type to the lock type with the same name. Any other key type throws
 * IllegalArgumentException, so callers must expect a failure for unsupported reservation keys.
 */
internal fun AllatroReservationKeyType.toAllatroLockType(): AllatroLockType {
    return when (this) {
        AllatroReservationKeyType.ASSA_ABLOY -> AllatroLockType.ASSA_ABLOY
        AllatroReservationKeyType.DORMAKABA -> AllatroLockType.DORMAKABA
        AllatroReservationKeyType.SALTO -> AllatroLockType.SALTO
        AllatroReservationKeyType.HAFELE -> AllatroLockType.HAFELE
        AllatroReservationKeyType.MIWA -> AllatroLockType.MIWA
        AllatroReservationKeyType.ONITY -> AllatroLockType.ONITY
        AllatroReservationKeyType.OPEN_KEY -> AllatroLockType.OPEN_KEY
        else -> throw IllegalArgumentException("Unsupported key type $this")
    }
}
