/*
 * Starts a guest check-in for one reservation through the asynchronous check-in endpoint, passing
 * the optional ID document and selfie attachments through unchanged, even when null, and returning
 * the TaskDetails from that call.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.models.CheckInAttachment
import com.allatro.api.sdk.models.CheckInRequest
import com.allatro.api.sdk.models.TaskDetails

internal class StartMobileCheckIn(
    private val idDocument: CheckInAttachment?,
    private val selfieFile: CheckInAttachment?,
    private val client: KcsBaseClientImpl,
    private val reservationId: String
) : () -> TaskDetails {

    override fun invoke(): TaskDetails {
        val details = CheckInRequest(idDocument, selfieFile)
        return client.kcsbaseApi.checkinReservationByGuestAsynchronously(reservationId, details)
    }
}
