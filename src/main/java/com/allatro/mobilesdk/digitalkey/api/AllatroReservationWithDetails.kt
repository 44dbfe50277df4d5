/*
 * Holds one reservation's data as immutable values: stay times as Instant values, guest and hotel,
 * room placement, optional geofence and URLs, and verification requirements; lockType alone feeds
 * the derived isLockPresent.
 */
package com.allatro.mobilesdk.digitalkey.api

import org.threeten.bp.Instant

data class AllatroReservationWithDetails(
    val id: String,
    val externalId: String?,
    val confirmationNumber: String?,
    val lockType: AllatroReservationKeyType,
    val checkInTime: Instant,
    val checkOutTime: Instant,
    val canCheckIn: Boolean,
    val canCheckOut: Boolean,
    val room: String?,
    val roomDescription: String?,
    val floor: String?,
    val state: AllatroReservationState,
    val guest: Guest,
    val hotel: Hotel,
    val geofence: Geofence?,
    val folioDetailsUrl: String?,
    val reservationDetailsUrl: String?,
    val isDueIn: Boolean,
    val isDueOut: Boolean,
    val isAssigned: Boolean,
    val creditCardRequirement: AllatroCreditCardRequirement,
    val idVerificationRequirement: IdVerificationRequirement,
    val idIsVerified: Boolean,
    val idVerificationAPIKey: String?,
    val idVerificationFlowId: String?,
    val identityVerificationPassedTimestamp: String?

) {
    /**
     * True unless lockType is NONE or UNSUPPORTED; as a body property it is left out of data-class
     * equals, hashCode and toString.
     */
    val isLockPresent = lockType != AllatroReservationKeyType.NONE && lockType != AllatroReservationKeyType.UNSUPPORTED
}
