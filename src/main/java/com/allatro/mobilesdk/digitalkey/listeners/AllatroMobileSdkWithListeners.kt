/*
 * Declares the callback flavour of the SDK: every operation takes a success callback, mostly
 * paired with an error callback, in place of a returned stream. Results arrive as plain values, or
 * as Runnables when there is nothing to return. Key creation and status sync report failures as
 * small enums instead of a Throwable. The only code here is build, which builds the reactive SDK
 * off the main thread and hands the caller it wrapped in AllatroMobileSdkWithListenersImpl.
 */
package com.allatro.mobilesdk.digitalkey.listeners

import android.content.Context

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithListenersImpl
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroIdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * The SDK with callbacks instead of reactive streams: each call does the same as its namesake in
 * [AllatroMobileSdkWithRx] and reports the result or the error on the Android main thread.
 */
interface AllatroMobileSdkWithListeners {

    /**
     * What getDigitalKey's onError can receive in place of an exception.
     */
    enum class KeyCreationError { NETWORK_ERROR, NOT_SUPPORTED_KEY_TYPE, INTERNAL_ERROR }

    /**
     * What synchronizeKeyStatus's onError can receive; network failure is its only value.
     */
    enum class KeyStatusUpdateError { NETWORK_ERROR }

    /**
     * The key is handed over in its callback flavour, DigitalKeyWithListeners.
     */
    fun getDigitalKey(reservationId: String, onSuccess: Consumer<DigitalKeyWithListeners>, onError: Consumer<KeyCreationError>)

    /**
     * Takes no error callback, only onKeyRemoved, which receives no value.
     */
    fun removeDigitalKey(reservationId: String, onKeyRemoved: Runnable)

    fun hasDigitalKey(reservationId: String, onHasDigitalKeyResult: Consumer<Boolean>)

    fun synchronizeKeyStatus(reservationId: String, onSuccess: Runnable, onError: Consumer<KeyStatusUpdateError>)

    /**
     * The install is reported as a String.
     */
    fun getAppInstall(onSuccess: Consumer<String>, onError: Consumer<Throwable>)

    fun updateFcmToken(fcmToken: String, onSuccess: Runnable, onError: Consumer<Throwable>)

    fun getUserInfo(onSuccess: Consumer<AllatroUser>, onError: Consumer<Throwable>)

    fun getActiveReservationsList(onSuccess: Consumer<List<AllatroReservationWithDetails>>, onError: Consumer<Throwable>)

    /** onSuccess receives null when no reservation is checked in. */
    fun getMostRecentCheckedInReservation(onSuccess: Consumer<AllatroReservationWithDetails>, onError: Consumer<Throwable>)

    /** onSuccess receives null when the reservation is not found. */
    fun getReservationById(reservationId: String, onSuccess: Consumer<AllatroReservationWithDetails>, onError: Consumer<Throwable>)

    /**
     * The result type is nullable, so onIDDataReturned may be given null.
     */
    fun getIdVerificationData(reservationId: String, onIDDataReturned: Consumer<AllatroIdVerificationDataResponse?>, onError: Consumer<Throwable>)

    /**
     * Takes an earlier ID-verification response plus the caller's app package name and device id.
     */
    fun postV1EVAPassportData(idVerificationResponse: IdVerificationDataResponse, reservationId: String, appPackageName: String, deviceId: String, onIDDataReturned: Consumer<AllatroEVAPassportDataResponse?>, onError: Consumer<Throwable>)

    /**
     * The three import calls differ in how the reservation is found, by confirmation, loyalty or
     * phone number with a verification code, each with the last name, and each reports its own
     * result type.
     */
    fun tryToImportReservation(confirmationNumber: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.ReservationImportResult>, onError: Consumer<Throwable>)

    fun tryToImportReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>, onError: Consumer<Throwable>)

    fun verifyPhoneNumber(phone: String, channel: AllatroMobileSdkWithRx.PhoneValidationChannel, locale: Locale, onSuccess: Runnable, onError: Consumer<Throwable>)

    fun tryToImportReservationByPhoneNumber(phone: String, verificationCode: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.PhoneReservationImportResult>, onError: Consumer<Throwable>)

    /** onSuccess receives null when the reservation has no folio. */
    fun getFolio(reservationId: String, onSuccess: Consumer<Folio>, onError: Consumer<Throwable>)

    fun emailFolio(reservationId: String, email: String, onSuccess: Consumer<TicketDetailsResponse>, onError: Consumer<Throwable>)

    fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long, onSuccess: Consumer<TicketDetailsResponse>, onError: Consumer<Throwable>)

    /**
     * onCheckInStarted receives no value; later states come through observeMobileCheckInState.
     */
    fun startMobileCheckIn(reservationId: String, attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap, paymentTypeInformation: AllatroMobileSdkWithRx.PaymentTypeInformation, onCheckInStarted: Runnable, onError: Consumer<Throwable>)

    fun getPaymentRefreshToken(affiliateId: String, onSuccess: Consumer<AllatroMobileSdkWithRx.PaymentRefreshToken>, onError: Consumer<Throwable>)

    /** onStateUpdate runs once for each state until the check-in task ends. */
    fun observeMobileCheckInState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>)

    /**
     * Its success callback is also named onCheckInStarted and receives no value.
     */
    fun startMobileCheckOut(reservationId: String, onCheckInStarted: Runnable, onError: Consumer<Throwable>)

    /** onStateUpdate runs once for each state until the check-out task ends. */
    fun observeMobileCheckOutState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>)

    fun getMessagesForReservation(reservationId: String, onSuccess: Consumer<List<UserMessagesGroup>>, onError: Consumer<Throwable>)

    /**
     * Both this and markMessageRead take the flag value, so the same call sets or clears it.
     */
    fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean, onSuccess: Runnable, onError: Consumer<Throwable>)

    fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean, onSuccess: Runnable, onError: Consumer<Throwable>)

    /**
     * Success carries no value; failure goes to onError.
     */
    fun destroy(onSuccess: Runnable, onError: Consumer<Throwable>)

    companion object {
        /**
         * Builds the SDK as [AllatroMobileSdkWithRx.build] does, from the same arguments, and hands
         * it to onSuccess on the main thread; a failure to build goes to onError.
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
            uploadLogsToNorrafen: Boolean = true,
            onSuccess: Consumer<AllatroMobileSdkWithListeners>,
            onError: Consumer<Throwable>
        ) {
            // subscribeOn runs the build on the io scheduler and observeOn delivers it on the main
            // thread, where the result is wrapped in AllatroMobileSdkWithListenersImpl before
            // onSuccess sees it.
            AllatroMobileSdkWithRx.build(
                context, apiEnvironment, credentialsProvider, applicationId, keyCreatorFabrics,
                debugModeIsEnabled, logger, fcmToken, uploadLogsToNorrafen
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(AllatroMobileSdkWithListenersImpl(it)) }, { onError.accept(it) })
        }
    }
}
