/*
 * Adapts an Rx-based SDK to a callback interface: every method except destroy calls the matching
 * rxSdk method, subscribes on ioScheduler, observes on the Android main thread, and forwards the
 * result or error to the caller's callbacks. The class holds no mutable state beyond its two
 * constructor fields, so calls are independent and may overlap. Where a three-argument subscribe
 * is used, a stream that completes without a value is reported as success with null. Errors pass
 * through unchanged except in the digital-key methods, which map them to enums or drop them.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroIdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.listeners.Consumer
import com.allatro.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import com.allatro.mobilesdk.digitalkey.listeners.AllatroMobileSdkWithListeners
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import retrofit.RetrofitError

/**
 * Wraps one rxSdk instance. Upstream work runs on ioScheduler, which defaults to Schedulers.io()
 * but can be swapped, for example for a test scheduler. Callbacks are always delivered on
 * AndroidSchedulers.mainThread(), except in destroy.
 */
internal class AllatroMobileSdkWithListenersImpl(
        private val rxSdk: AllatroMobileSdkWithRx,
        private val ioScheduler: Scheduler = Schedulers.io()
) : AllatroMobileSdkWithListeners {
    /**
     * On success the raw key is wrapped in DigitalKeyWithListenersImpl before it reaches the
     * caller. On failure the Throwable is reduced to a KeyCreationError, so the original exception
     * and message never reach onError.
     */
    override fun getDigitalKey(reservationId: String, onSuccess: Consumer<DigitalKeyWithListeners>, onError: Consumer<AllatroMobileSdkWithListeners.KeyCreationError>) {
        rxSdk.getDigitalKey(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(DigitalKeyWithListenersImpl(it)) }, { onError.accept(it.let {
                    // The branches are checked in order, and anything unmatched becomes
                    // INTERNAL_ERROR. For example, a RetrofitError from the HTTP layer yields
                    // NETWORK_ERROR, while an IllegalStateException yields INTERNAL_ERROR. A new
                    // error type needs its own branch above else, or it is reported as internal.
                    when (it) {
                        is RetrofitError -> AllatroMobileSdkWithListeners.KeyCreationError.NETWORK_ERROR
                        is NotSupportedKeyType -> AllatroMobileSdkWithListeners.KeyCreationError.NOT_SUPPORTED_KEY_TYPE
                        else -> AllatroMobileSdkWithListeners.KeyCreationError.INTERNAL_ERROR
                    }
                }) })
    }

    /**
     * The caller gives no error callback, so a failure is not passed to the caller and onKeyRemoved
     * is simply never run; the error is consumed here.
     */
    override fun removeDigitalKey(reservationId: String, onKeyRemoved: Runnable) {
        // The success lambda ignores the emitted value and only runs onKeyRemoved, on the main
        // thread.
        rxSdk.removeDigitalKey(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onKeyRemoved.run() }, { })
    }

    /**
     * As with removal, errors are consumed here: on failure the callback never fires.
     */
    override fun hasDigitalKey(reservationId: String, onHasDigitalKeyResult: Consumer<Boolean>) {
        // The Boolean emitted by rxSdk is passed straight through, so the answer is whatever the
        // Rx layer decides.
        rxSdk.hasDigitalKey(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onHasDigitalKeyResult.accept(it) }, { })
    }

    /**
     * Every failure becomes NETWORK_ERROR whatever its cause, so a local error is reported to
     * callers the same way as a network one.
     */
    override fun synchronizeKeyStatus(reservationId: String, onSuccess: Runnable, onError: Consumer<AllatroMobileSdkWithListeners.KeyStatusUpdateError>) {
        rxSdk.synchronizeKeyStatus(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.run() }, { onError.accept(AllatroMobileSdkWithListeners.KeyStatusUpdateError.NETWORK_ERROR) })
    }

    /**
     * The error Consumer receives the original Throwable, unlike in the digital-key methods.
     */
    override fun getAppInstall(onSuccess: Consumer<String>, onError: Consumer<Throwable>) {
        rxSdk.getAppInstall()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * The token string is passed to rxSdk unchanged. Success carries no value and only runs
     * onSuccess.
     */
    override fun updateFcmToken(fcmToken: String, onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.updateFcmToken(fcmToken)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.run() }, { onError.accept(it) })
    }

    override fun getUserInfo(onSuccess: Consumer<AllatroUser>, onError: Consumer<Throwable>) {
        rxSdk.getUserInfo()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    override fun getActiveReservationsList(onSuccess: Consumer<List<AllatroReservationWithDetails>>, onError: Consumer<Throwable>) {
        rxSdk.getActiveReservationsList()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * The third lambda handles completion without an item: when there is no checked-in
     * reservation, onSuccess receives null instead of onError being called. Callers must treat
     * null as "none found".
     */
    override fun getMostRecentCheckedInReservation(onSuccess: Consumer<AllatroReservationWithDetails>, onError: Consumer<Throwable>) {
        rxSdk.getMostRecentCheckedInReservation()
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) }, { onSuccess.accept(null) })
    }

    /**
     * An unknown reservationId that completes empty also reaches onSuccess with null rather than
     * an error.
     */
    override fun getReservationById(reservationId: String, onSuccess: Consumer<AllatroReservationWithDetails>, onError: Consumer<Throwable>) {
        rxSdk.getReservationById(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) }, { onSuccess.accept(null) })
    }

    /**
     * An empty completion yields null here as well; the Consumer's nullable type makes that
     * explicit for callers.
     */
    override fun getIdVerificationData(reservationId: String, onIDDataReturned: Consumer<AllatroIdVerificationDataResponse?>, onError: Consumer<Throwable>) {
        rxSdk.getIdVerificationData(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onIDDataReturned.accept(it) }, { onError.accept(it) }, { onIDDataReturned.accept(null) })
    }

    /**
     * All four arguments go to rxSdk unchanged. A response, an empty completion (null) and an
     * error each map to exactly one callback.
     */
    override fun postV1EVAPassportData(idVerificationResponse: IdVerificationDataResponse, reservationId: String, appPackageName: String, deviceId: String, onIDDataReturned: Consumer<AllatroEVAPassportDataResponse?>, onError: Consumer<Throwable>) {
        rxSdk.postV1EVAPassportData(idVerificationResponse, reservationId, appPackageName, deviceId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onIDDataReturned.accept(it) }, { onError.accept(it) }, { onIDDataReturned.accept(null) })
    }

    /**
     * The ReservationImportResult is forwarded as emitted, so interpreting an import that did not
     * match is left to the caller.
     */
    override fun tryToImportReservation(confirmationNumber: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.ReservationImportResult>, onError: Consumer<Throwable>) {
        rxSdk.tryToImportReservation(confirmationNumber, lastName)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * This has the same shape as the confirmation-number import, but the lookup key is the loyalty
     * number.
     */
    override fun tryToImportReservationByLoyaltyNumber(loyaltyNumber: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.LoyaltyReservationImportResult>, onError: Consumer<Throwable>) {
        rxSdk.tryToImportReservationByLoyaltyNumber(loyaltyNumber, lastName)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * This only requests verification over the given channel and locale, and success carries no
     * value. The code sent to the user is later passed to tryToImportReservationByPhoneNumber;
     * this class keeps nothing that links the two calls.
     */
    override fun verifyPhoneNumber(phone: String, channel: AllatroMobileSdkWithRx.PhoneValidationChannel, locale: Locale, onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.verifyPhoneNumber(phone, channel, locale)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.run() }, { onError.accept(it) })
    }

    /**
     * The verificationCode is forwarded unchecked, so rejecting a wrong code happens in rxSdk or
     * beyond, and the rejection arrives through onError.
     */
    override fun tryToImportReservationByPhoneNumber(phone: String, verificationCode: String, lastName: String, onSuccess: Consumer<AllatroMobileSdkWithRx.PhoneReservationImportResult>, onError: Consumer<Throwable>) {
        rxSdk.tryToImportReservationByPhoneNumber(phone, verificationCode, lastName)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * If the stream completes without a folio, onSuccess receives null.
     */
    override fun getFolio(reservationId: String, onSuccess: Consumer<Folio>, onError: Consumer<Throwable>) {
        rxSdk.getFolio(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) }, { onSuccess.accept(null) })
    }

    /**
     * The TicketDetailsResponse from rxSdk is returned as is, so callers get the ticket record
     * rather than a plain acknowledgement.
     */
    override fun emailFolio(reservationId: String, email: String, onSuccess: Consumer<TicketDetailsResponse>, onError: Consumer<Throwable>) {
        rxSdk.emailFolio(reservationId, email)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * timeOfCheckIn is a Long passed through unchanged; its unit and meaning are set by rxSdk.
     */
    override fun requestExpeditedCheckIn(reservationId: String, notes: String, timeOfCheckIn: Long, onSuccess: Consumer<TicketDetailsResponse>, onError: Consumer<Throwable>) {
        rxSdk.requestExpeditedCheckIn(reservationId, notes, timeOfCheckIn)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * onCheckInStarted only confirms that the request was started. Later progress has to be
     * followed with observeMobileCheckInState for the same reservationId.
     */
    override fun startMobileCheckIn(reservationId: String, attachments: AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap, paymentTypeInformation: AllatroMobileSdkWithRx.PaymentTypeInformation, onCheckInStarted: Runnable, onError: Consumer<Throwable>) {
        rxSdk.startMobileCheckIn(reservationId, attachments, paymentTypeInformation)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onCheckInStarted.run() }, { onError.accept(it) })
    }

    /**
     * affiliateId is forwarded as is, and the token object is returned without inspection.
     */
    override fun getPaymentRefreshToken(affiliateId: String, onSuccess: Consumer<AllatroMobileSdkWithRx.PaymentRefreshToken>, onError: Consumer<Throwable>) {
        rxSdk.getPaymentRefreshToken(affiliateId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * The stream may emit several TaskState values, and onStateUpdate runs once per emission on
     * the main thread. Completion has no callback, so a finished stream simply stops calling back.
     */
    override fun observeMobileCheckInState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>) {
        rxSdk.observeMobileCheckInState(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onStateUpdate.accept(it) }, { onError.accept(it) })
    }

    /**
     * The Runnable parameter named onCheckInStarted runs when checkout has started. Progress is
     * read through observeMobileCheckOutState.
     */
    override fun startMobileCheckOut(reservationId: String, onCheckInStarted: Runnable, onError: Consumer<Throwable>) {
        rxSdk.startMobileCheckOut(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onCheckInStarted.run() }, { onError.accept(it) })
    }

    /**
     * This mirrors observeMobileCheckInState: there is one callback per state, and completion is
     * silent.
     */
    override fun observeMobileCheckOutState(reservationId: String, onStateUpdate: Consumer<TaskState>, onError: Consumer<Throwable>) {
        rxSdk.observeMobileCheckOutState(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onStateUpdate.accept(it) }, { onError.accept(it) })
    }

    /**
     * The list of groups is delivered as emitted, whether or not it is empty.
     */
    override fun getMessagesForReservation(reservationId: String, onSuccess: Consumer<List<UserMessagesGroup>>, onError: Consumer<Throwable>) {
        rxSdk.getMessagesForReservation(reservationId)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.accept(it) }, { onError.accept(it) })
    }

    /**
     * isDismissed is passed through, so the same call can set or clear the dismissed flag.
     */
    override fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean, onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.markMessageDismissed(reservationId, messageId, isDismissed)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.run() }, { onError.accept(it) })
    }

    /**
     * Like markMessageDismissed, isRead can set or clear the read flag.
     */
    override fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean, onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.markMessageRead(reservationId, messageId, isRead)
                .subscribeOn(ioScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSuccess.run() }, { onError.accept(it) })
    }

    /**
     * No subscribeOn or observeOn is applied here. The work starts on the calling thread, and
     * onSuccess or onError run on whichever thread rxSdk.destroy() signals from, which need not be
     * the main thread.
     */
    override fun destroy(onSuccess: Runnable, onError: Consumer<Throwable>) {
        rxSdk.destroy().subscribe({ onSuccess.run() }, { onError.accept(it) })
    }
}
