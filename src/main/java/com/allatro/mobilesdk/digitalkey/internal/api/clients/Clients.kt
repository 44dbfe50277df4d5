/*
 * Declares the clients the SDK uses for service tickets, guest messages, refresh tokens, folio
 * downloads and the two ID checks, plus one class that serves both ID checks. Each check wraps a
 * single id in its request object and calls the shared KcsbaseApi through safeSingleFromRunnable.
 * The Single then passes through handleOutdatedToken with the credentials provider. SdkBuilderImpl
 * passes the same instance in as both the last-name-match client and the verification client.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.api.sdk.models.AcuantLastNameVerificationRequest
import com.allatro.api.sdk.models.AcuantVerificationResponse
import com.allatro.api.sdk.models.IncodeVerificationRequest
import com.allatro.api.sdk.models.IncodeVerificationResponse
import com.allatro.api.sdk.models.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.norrafen.mycheck.models.RefreshToken
import io.reactivex.Completable
import io.reactivex.Single

internal interface KcsTicketClient {
    /**
     * Sends a check-in request with the guest's notes and timeOfCheckIn, and answers with the
     * details of the resulting ticket.
     */
    fun postExpeditedCheckInRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long
    ): Single<TicketDetailsResponse>

    fun postEmailFolioRequest(appInstall: AllatroAppInstall, reservationId: String, email: String): Single<TicketDetailsResponse>
}

internal interface KcsCacaoClient {
    fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>>
    /**
     * Takes the flag's new value, so the same call can also clear the flag. The Completable only
     * signals that the update finished.
     */
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable
}

interface MyCheckClient {
    fun getRefreshToken(affiliateId: String): Single<RefreshToken>
}

internal interface FolioDownloader {
    fun downloadFolio(url: String): Single<Folio>
}

internal interface KcsBaseLastNameMatchClient {
    /**
     * Only documentId goes into the request body; the reservation id is passed as its own
     * argument.
     */
    fun matchDocumentNameWithReservation(reservationId: String, documentId: String): Single<AcuantVerificationResponse>
}

internal interface KcsBaseIncodeVerificationClient {
    fun verifyIncode(reservationId: String, interviewId: String): Single<IncodeVerificationResponse>
}

/** Both ID checks that go through the guest API. */
internal class KcsBaseIdVerificationClientImpl(
    private val kcsbaseApi: KcsbaseApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsBaseLastNameMatchClient, KcsBaseIncodeVerificationClient {

    override fun matchDocumentNameWithReservation(reservationId: String, documentId: String) =
        safeSingleFromRunnable(logger) {
            kcsbaseApi.matchDocumentNameWithReservation(reservationId, AcuantLastNameVerificationRequest(documentId))
        }.handleOutdatedToken(logger, credentialsProvider)

    override fun verifyIncode(reservationId: String, interviewId: String) =
        safeSingleFromRunnable(logger) {
            kcsbaseApi.verifyIncode(reservationId, IncodeVerificationRequest(interviewId))
        }.handleOutdatedToken(logger, credentialsProvider)
}
