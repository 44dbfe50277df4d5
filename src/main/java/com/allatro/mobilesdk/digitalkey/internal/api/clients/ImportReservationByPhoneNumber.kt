/*
 * Sends a phone number, verification code and last name to the phone-based import endpoint and
 * returns the reservation list unchanged. It does no relationship resolution and maps no HTTP
 * status, so any failure from the call reaches the caller.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.models.PhoneImportReservationRequest
import com.allatro.api.sdk.models.ReservationData

internal class ImportReservationByPhoneNumber(
    private val phone: String,
    private val verificationCode: String,
    private val lastName: String,
    private val client: KcsBaseClientImpl
) : () -> List<ReservationData> {

    override fun invoke(): List<ReservationData> {
        val request = PhoneImportReservationRequest(
            phone = phone,
            code = verificationCode,
            lastName = lastName
        )
        return client.kcsbaseApi
            .importReservationsByPhoneNumberAndLastName(request)
    }
}
