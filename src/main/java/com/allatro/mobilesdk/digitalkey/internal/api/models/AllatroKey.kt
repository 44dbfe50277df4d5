/*
 * keystoreId joins both IDs: reservation "R1" and key "K1" give "R1_K1".
 */
package com.allatro.mobilesdk.digitalkey.internal.api.models

data class AllatroKey(val keyId: String, val reservationId: String) {
    val keystoreId: String
        get() = "${reservationId}_$keyId"
}
