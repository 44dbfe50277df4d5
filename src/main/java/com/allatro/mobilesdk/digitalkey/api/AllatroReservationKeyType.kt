/*
 * Every constant other than NONE and UNSUPPORTED names one lock system a key can be for.
 */
package com.allatro.mobilesdk.digitalkey.api

/** The lock system a reservation's key is for; NONE without a lock, UNSUPPORTED for one the SDK has no engine for. */
enum class AllatroReservationKeyType {
    NONE, UNSUPPORTED, ASSA_ABLOY, SALTO, HAFELE, DORMAKABA, MIWA, ONITY, OPEN_KEY
}
