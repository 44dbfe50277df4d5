/*
 * Declares every guest-API call the SDK makes as an Rx type. Single is used for one answer,
 * Completable where only success matters, and Maybe for a folio URL that may be missing.
 * SdkBuilderImpl drives the app-install calls at start-up, KeyCreatorApiClientImpl forwards
 * createKey and activateKey, and the reservation and key managers are handed this client.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.models.AcuantVerificationResponse
import com.allatro.api.sdk.models.CheckInAttachment
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.TaskDetails
import com.allatro.api.sdk.models.TwilioVerificationChannel
import com.allatro.api.sdk.models.TwilioVerificationLocale
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroIdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.File

/** The SDK's calls to the guest REST API. */
internal interface KcsBaseClient {
    fun getReservation(reservationId: String): Single<AllatroReservation>
    fun getReservations(): Single<List<AllatroReservationWithDetails>>
    fun importReservation(confirmationNumber: String, lastName: String): Single<AllatroMobileSdkWithRx.ReservationImportResult>
    fun importReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String): Single<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>
    fun getCurrentLoggedInUser(): Single<AllatroUser>
    fun createAppInstall(userId: String, fcmToken: String, applicationId: String): Single<AllatroAppInstall>
    /**
     * At start-up this runs only when a non-empty FCM token is given, and it receives the server
     * copy that getAppInstall loaded.
     */
    fun updateAppInstall(currentAppInstall: AllatroAppInstall, newFcmToken: String): Single<AllatroAppInstall>
    fun getAppInstall(appInstall: AllatroAppInstall): Single<AllatroAppInstall>
    /**
     * The returned creation info carries the reservation id and key id that activateKey takes
     * later.
     */
    fun createKey(reservationId: String, locationId: String, appInstall: AllatroAppInstall): Single<AllatroKeyCreationInfo>
    fun activateKey(reservationId: String, keyId: String): Completable
    fun getActiveKeyIds(reservationId: String, appInstall: AllatroAppInstall): Single<List<String>>
    fun deleteAppInstall(appInstall: AllatroAppInstall): Completable
    /**
     * A Maybe, so the call can finish without any URL.
     */
    fun getFolioUrl(reservationId: String): Maybe<String>
    /**
     * Both attachments are nullable, so check-in can start without an ID document or a selfie.
     * Like check-out, it answers with TaskDetails, the same type getTaskStatus returns for a task
     * id.
     */
    fun startMobileCheckIn(reservationId: String, idDocument: CheckInAttachment?, selfieFile: CheckInAttachment?): Single<TaskDetails>
    /**
     * firstSixDigits may be null, while the last four digits, masked number and expiry are
     * required.
     */
    fun startMobileCheckInWithPaymentToken(
        reservationId: String,
        paymentToken: String,
        paymentCardType: String,
        firstSixDigits: String?,
        lastFourDigits: String,
        ccMasked: String,
        expirationMonth: Int,
        expirationYear: Int,
        idDocument: CheckInAttachment?,
        selfieFile: CheckInAttachment?
    ): Single<TaskDetails>
    fun startMobileCheckOut(reservationId: String): Single<TaskDetails>
    fun getTaskStatus(taskId: String): Single<TaskDetails>
    fun matchSelfieWithDocument(reservationId: String, selfie: File): Single<AcuantVerificationResponse>
    /**
     * Only signals success. importReservationByPhoneNumber later takes the verification code along
     * with the phone number and last name.
     */
    fun verifyPhoneNumber(phoneE164: String, channel: TwilioVerificationChannel, locale: TwilioVerificationLocale): Completable
    fun importReservationByPhoneNumber(phone: String, verificationCode: String, lastName: String): Single<AllatroMobileSdkWithRx.PhoneReservationImportResult>
    fun getIdVerificationData(reservationId: String): Single<AllatroIdVerificationDataResponse>
    /**
     * Takes the API's IdVerificationDataResponse, not the AllatroIdVerificationDataResponse that
     * getIdVerificationData returns. The other arguments match the fields of
     * AllatroEVAPassportDataRequest.
     */
    fun postV1EVAPassportData(
        idVerificationResponse: IdVerificationDataResponse,
        reservationId: String,
        appPackageName: String,
        deviceId: String
    ): Single<AllatroEVAPassportDataResponse>
}
