/*
 * Keeps one Onity auth code and its location list in the keystore, so a later key can be matched
 * against them. store overwrites both entries, reset removes both, and isCached compares a key
 * against whatever is stored.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore

internal class OnityAuthCodeCache(private val keystore: Keystore) {
    companion object {
        private const val LOCATION_SEPARATOR = ","

        private const val ONITY_AUTH_ID = "cached-onity-auth-code"
        private const val ONITY_VALID_LOCATION_IDS = "cached-onity-valid-locations"
    }

    fun store(key: OnityKey) {
        keystore.put(ONITY_AUTH_ID, key.authCode)
        // A null location list is stored as an empty string.
        keystore.put(ONITY_VALID_LOCATION_IDS, (key.locations ?: emptyList()).joinToString(LOCATION_SEPARATOR))
    }

    fun reset() {
        keystore.remove(ONITY_AUTH_ID)
        keystore.remove(ONITY_VALID_LOCATION_IDS)
    }

    fun isCached(key: OnityKey): Boolean {
        if (key.authCode.equals(keystore.get(ONITY_AUTH_ID))) {
            return true
        } else if (!key.locations.isNullOrEmpty()) {
            val validLocationString = keystore.get(ONITY_VALID_LOCATION_IDS) ?: ""
            val validLocations = validLocationString.split(LOCATION_SEPARATOR)
            return validLocations.containsAll(key.locations!!)
        }
        return false
    }
}
