package com.allatro.mobilesdk.digitalkey.rx

import android.content.Context
import android.net.Uri

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroIdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.internal.di.DaggerAllatroSdkBuilderComponent
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkBuilderModule
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

import java.io.File
import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Main class for operations with digital keys. Provide observables in classic reactive style
 */
interface AllatroMobileSdkWithRx {

    /**
     * Cleanup any resources assigned to this SDK from any plugins.
     * Once you invoke this method, the SDK will no longer be usable and shouldn't be referenced anymore.
     */
    fun destroy(): Completable

    /**
     * Retrieve a digital key class for a reservationId. It's used for retrieving the necessary data needed
     * for issuing the key to be stored on the lock. Even though the key don't need to be present on the phone
     * this method will return error for the completable if there are any locks associated with this reservation.<br/>
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InvalidTokenException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.RoomKeyCreationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.KeyNotFoundException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.NoRoomNumberException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.TooEarlyToCreateKeyException]<br/>
     * @param reservationId unique identifier of the reservation
     */
    fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx>

    /**
     * Check if digital key is present and authorized in phone. If digital key was present and authorized
     * but became revoked on sync, this method also returns true.
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.PersistenceException]<br/>
     * @param reservationId unique identifier of the reservation
     */
    fun hasDigitalKey(reservationId: String): Observable<Boolean>

    /**
     * Removes the digitalKey associated with the specific reservation, this would remove not only the key from the lock,
     * but also the Allatro locally's stored key. Any locks associated with the key, will be removed from the reservation,
     * and also the reservation will be removed from our database. <br/>
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.DeleteKeyNetworkException]<br/>
     * @param reservationId unique identifier of the reservation
     */
    fun removeDigitalKey(reservationId: String): Completable

    /**
     * Returns a list with all the active reservations that have a key.
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InvalidTokenException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.RetrieveKeysException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.AddReservationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.SyncException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UpdateKeyException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.RetrieveAllLocalDigitalKeysException]<br/>
     */
    fun getActiveReservationsList(): Single<List<AllatroReservationWithDetails>>

    /**
     * Retrieves the reservation with the specified reservationId. If the reservation is not found then
     * this observable will be empty<br/>
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]
     * @param reservationId unique identifier of the reservation
     */
    fun getReservationById(reservationId: String): Maybe<AllatroReservationWithDetails>

    /**
     * @return the [AllatroReservationWithDetails] related to the most recently checked
     * into room.
     */
    fun getMostRecentCheckedInReservation(): Maybe<AllatroReservationWithDetails>

    /**
     * Token and public key come back together as a PaymentRefreshToken for the given affiliate.
     */
    fun getPaymentRefreshToken(affiliateId: String): Single<PaymentRefreshToken>

    /**
     * Updates the Firebase token registered with Allatro
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InvalidTokenException]<br/>
     */
    fun updateFcmToken(fcmToken: String): Completable

    /**
     * Returns the user information of the currently logged in user
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InvalidTokenException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
     */
    fun getUserInfo(): Single<AllatroUser>

    /**
     * Returns the list of all the locks installed for the reservation
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InvalidTokenException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
     */
    fun getLocksForReservation(reservationId: String): Single<List<AllatroLock>>

    /**
     * Returns the list of all user messages
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ClientException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ServerException]<br/>
     */
    fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>>

    /**
     * Marks as read the message on the server, success or failure.
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ClientException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ServerException]<br/>
     */
    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable

    /**
     * Marks as dismissed the message on the server, success or failure.
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ClientException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ServerException]<br/>
     */
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable

    /**
     * Returns the application installation, success or failure.
     * Errors:<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ClientException]<br/>
     * [com.allatro.mobilesdk.digitalkey.rx.exceptions.ServerException]<br/>
     */
    fun getAppInstall(): Single<String>

    /**
     * Matching needs both the confirmation number and the guest last name; a wrong last name
     * yields LastNameNotMatch rather than NotFound.
     */
    fun tryToImportReservation(confirmationNumber: String, lastName: String): Single<ReservationImportResult>

    /**
     * verificationCode is the code delivered after verifyPhoneNumber, so that call must succeed
     * first.
     */
    fun tryToImportReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String
    ): Single<PhoneReservationImportResult>

    /**
     * The loyalty number can match several reservations, returned together in Success.
     */
    fun tryToImportReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String): Single<LoyaltyReservationImportResult>

    /**
     * channel chooses whether the code is sent by SMS or by voice call; locale selects the message
     * language.
     */
    fun verifyPhoneNumber(phone: String, channel: PhoneValidationChannel, locale: Locale): Completable

    /**
     * Defaults let a check-in start with no attachments and no payment details; progress is
     * reported by observeMobileCheckInState for the same reservationId, not by this Completable.
     */
    fun startMobileCheckIn(
        reservationId: String,
        attachments: CheckInRequestAttachmentsMap = CheckInRequestAttachmentsMap.EMPTY,
        paymentTypeInformation: PaymentTypeInformation = PaymentTypeInformation.None
    ): Completable

    /**
     * Emits TaskState values over time for one reservation rather than a single result, so
     * subscribers must dispose it themselves.
     */
    fun observeMobileCheckInState(reservationId: String): Observable<TaskState>

    /**
     * Refreshes the stored key status from the server; a key revoked by this sync still counts in
     * hasDigitalKey.
     */
    fun synchronizeKeyStatus(reservationId: String): Completable

    /**
     * Empty when no folio exists for the reservation rather than failing.
     */
    fun getFolio(reservationId: String): Maybe<Folio>

    fun startMobileCheckOut(reservationId: String): Completable

    /**
     * Counterpart of observeMobileCheckInState for the check-out started by startMobileCheckOut.
     */
    fun observeMobileCheckOutState(reservationId: String): Observable<TaskState>

    /**
     * Result is the ticket created for the email request, not a confirmation that the email was
     * delivered.
     */
    fun emailFolio(reservationId: String, email: String): Single<TicketDetailsResponse>

    /**
     * Empty when no verification data is stored for the reservation.
     */
    fun getIdVerificationData(reservationId: String): Maybe<AllatroIdVerificationDataResponse>

    fun matchIdSelfie(reservationId: String, selfie: File): Completable

    fun matchIdLastName(reservationId: String, documentId: String): Completable

    /**
     * Empty result means no passport data was returned for the submitted verification.
     */
    fun postV1EVAPassportData(
        idVerificationResponse: IdVerificationDataResponse,
        reservationId: String,
        appPackageName: String,
        deviceId: String
    ): Maybe<AllatroEVAPassportDataResponse>

    /**
     * Emits false for a failed verification instead of an error.
     */
    fun verifyIncode(reservationId: String, interviewId: String): Single<Boolean>

    /**
     * timeOfCheckIn is a Long; its unit is set by the server contract.
     */
    fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long): Single<TicketDetailsResponse>

    /**
     * Reports progress of a match started by matchIdSelfie or matchIdLastName, selected by
     * matchType.
     */
    fun observeMatchIdStatus(reservationId: String, matchType: MatchType): Observable<TaskState>

    /**
     * Not-found and last-name mismatch are ordinary results rather than errors, so the Single
     * succeeds for them and fails only on other problems.
     */
    sealed class ReservationImportResult {
        data class Success(val reservationWithDetails: AllatroReservationWithDetails) : ReservationImportResult()
        object NotFound: ReservationImportResult()
        object LastNameNotMatch: ReservationImportResult()
    }

    /**
     * Phone import may match several reservations, so Success holds a list that can be empty;
     * IllegalArguments covers rejected phone, code or last name input rather than an error signal.
     */
    sealed class PhoneReservationImportResult {
        data class Success(
            val reservationsWithDetails: List<AllatroReservationWithDetails>
        ) : PhoneReservationImportResult()

        object IllegalArguments : PhoneReservationImportResult()
    }

    /**
     * Like the phone result, but NotFound is reported separately from IllegalArguments.
     */
    sealed class LoyaltyReservationImportResult {
        data class Success(
            val reservationsWithDetails: List<AllatroReservationWithDetails>
        ) : LoyaltyReservationImportResult()

        object NotFound : LoyaltyReservationImportResult()

        object IllegalArguments : LoyaltyReservationImportResult()
    }

    enum class PhoneValidationChannel { SMS, CALL }

    /**
     * Both values are required and travel as a pair; neither is useful alone.
     */
    data class PaymentRefreshToken(val refreshToken: String, val publicKey: String)

    data class CheckInRequestAttachment(val name: String, val content: Uri, val type: String)

    /**
     * Both attachments are nullable; a null entry means that document is not sent, and EMPTY has
     * both null.
     */
    data class CheckInRequestAttachmentsMap(
        val idDocument: CheckInRequestAttachment?,
        val selfie: CheckInRequestAttachment?
    ) {
        companion object {
            @JvmField
            val EMPTY = CheckInRequestAttachmentsMap(null, null)
        }
    }

    /**
     * None is the default when no payment details are supplied; CreditCard carries only a token
     * and masked digits, never the full card number.
     */
    sealed class PaymentTypeInformation {
        object None : PaymentTypeInformation()
        /**
         * firstSixDigits is the only nullable card field, so callers may omit it while
         * lastFourDigits and ccMasked are always required.
         */
        data class CreditCard(
            val creditCardToken: String,
            val creditCardType: String,
            val firstSixDigits: String?,
            val lastFourDigits: String,
            val ccMasked: String,
            val expirationMonth: Int,
            val expirationYear: Int
        ) : PaymentTypeInformation()
    }

    companion object {
        /**
         * Build digital key manager to fetch, stores and remove digital keys. Doing this, will alleviate us from
         * the tasks of managing the keys memory storage
         * @param context Android Context
         * @param apiEnvironment API environment for debug and release builds
         * @param credentialsProvider component of plugins that provides necessary data
         * @param logger component of plugins for logging
         * @param keyCreatorFabrics List of key creator factories used by SDK for room keys creation
         * @param applicationId application identifier
         * @param debugModeIsEnabled if debug mode true logs info will print to the compliant console,
         * and logs errors will upload to the crashlytics
         * @param fcmToken firebase token
         * @param uploadLogsToNorrafen will upload logs to nexus only if uploadLogsToNorrafen is true
         * Errors:<br/>
         * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InvalidTokenException]<br/>
         * [com.allatro.mobilesdk.digitalkey.rx.exceptions.UnauthorizedException]<br/>
         * [com.allatro.mobilesdk.digitalkey.rx.exceptions.InitializationException]<br/>
         */
        @JvmStatic
        @JvmOverloads
        fun build(
            context: Context,
            apiEnvironment: ApiEnvironment,
            credentialsProvider: AllatroSdkCredentialsProvider,
            applicationId: String,
            keyCreatorFabrics: List<KeyCreatorFactory>,
            debugModeIsEnabled: Boolean = false,
            logger: Logger,
            fcmToken: String = "",
            uploadLogsToNorrafen: Boolean = true
        ): Single<AllatroMobileSdkWithRx> {

            // The component is rebuilt on every call, so each returned Single belongs to a
            // separate dependency graph; applicationId goes both into the module and into
            // buildSdk, and the two copies must be the same value.
            return DaggerAllatroSdkBuilderComponent.builder()
                .allatroSdkBuilderModule(
                    AllatroSdkBuilderModule(
                        context,
                        credentialsProvider,
                        apiEnvironment,
                        applicationId,
                        debugModeIsEnabled,
                        uploadLogsToNorrafen,
                        logger
                    )
                )
                .build()
                .sdkBuilder().buildSdk(
                    fcmToken,
                    applicationId,
                    keyCreatorFabrics
                )
        }

        /**
         * Creates the SDK instance once the dependency graph has been built.
         */
        interface SdkBuilder {
            /**
             * Returns a Single rather than an instance, so SDK creation is deferred until
             * subscription and any initialization failure arrives as an error on that Single
             * instead of a thrown exception.
             */
            fun buildSdk(
                fcmToken: String,
                applicationId: String,
                keyCreatorFabrics: List<KeyCreatorFactory>
            ): Single<AllatroMobileSdkWithRx>
        }
    }
}
