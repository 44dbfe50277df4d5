/*
 * Starts a guest check-in for one reservation that also carries a tokenized payment card,
 * described by token, card type, expiry and partial digits, plus optional ID and selfie
 * attachments. The values are reshaped into one CheckInWithCCRequest, and the TaskDetails from the
 * single call are returned.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.models.CheckInAttachment
import com.allatro.api.sdk.models.CheckInWithCCRequest
import com.allatro.api.sdk.models.TaskDetails

internal class StartMobileCheckInWithPaymentToken(
    private val firstSixDigits: String?,
    private val lastFourDigits: String,
    private val expirationMonth: Int,
    private val expirationYear: Int,
    private val paymentToken: String,
    private val paymentCardType: String,
    private val idDocument: CheckInAttachment?,
    private val selfieFile: CheckInAttachment?,
    private val client: KcsBaseClientImpl,
    private val reservationId: String
) : () -> TaskDetails {

    override fun invoke(): TaskDetails {
        // Masked card number: only the first six and last four digits are sent
        val ccNumber = "$firstSixDigits******$lastFourDigits"
        // Expiry values are sent as plain decimal strings with no padding, so month 3 becomes "3",
        // not "03". The year goes to the four-digit year field exactly as given.
        val expiryMonth = expirationMonth.toString()
        val expiryYear = expirationYear.toString()
        val details = CheckInWithCCRequest(
            ccToken = paymentToken,
            creditType = paymentCardType,
            expMonth = expiryMonth,
            expYear4 = expiryYear,
            last4Digits = lastFourDigits,
            first6Digits = firstSixDigits,
            ccMasked = ccNumber,
            idVerifyDocumentAttachment = idDocument,
            idVerifyUserPictureAttachment = selfieFile
        )
        return client.kcsbaseApi.checkinReservationByGuestWithCCTokenAsynchronously(
            reservationId, details
        )
    }
}
