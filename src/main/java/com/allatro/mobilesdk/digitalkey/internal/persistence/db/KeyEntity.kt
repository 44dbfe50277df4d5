/*
 * Pairs a key id with the reservation it belongs to.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence.db

internal data class KeyEntity(val reservationId: String,
                              val keyId: String)
