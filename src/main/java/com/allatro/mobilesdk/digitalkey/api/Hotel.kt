/*
 * Holds one hotel's profile and check-in settings as an immutable value in which only the id and
 * the expedited check-in flag are non-null, with data class equality and copy.
 */
package com.allatro.mobilesdk.digitalkey.api

import com.allatro.api.sdk.models.IdVerificationConfiguration
import com.allatro.api.sdk.models.PrerequisitwebviewConfiguration
import org.threeten.bp.LocalTime

data class Hotel(
        val id: String,
        val hotelName: String?,
        val phone: String?,
        val postalCode: String?,
        val province: String?,
        val city: String?,
        val address1: String?,
        val address2: String?,
        val country: String?,
        val timezone: String?,
        val tosUrl: String?,
        val checkInTime: LocalTime?,
        val expeditedCheckInRequestEnabled: Boolean,
        val prerequisiteWebviewConfirguration: PrerequisitwebviewConfiguration?,
        val idVerificationConfiguration: IdVerificationConfiguration?
) {
    /**
     * Uses affiliateId as the id, null for every nullable field and false for
     * expeditedCheckInRequestEnabled, so two instances built from the same affiliateId compare
     * equal.
     */
    constructor(affiliateId: String) : this(
            affiliateId,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null
    )
}
