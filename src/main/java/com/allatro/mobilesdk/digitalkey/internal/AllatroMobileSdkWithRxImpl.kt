/*
 * Exposes the SDK's public Rx operations by checking a shared destroyed flag and then handing each
 * request to an injected API client, persister, key manager or helper logic object. Digital key
 * creation looks up the reservation, picks a key creator by the reservation's lock type, wraps the
 * result in a logging wrapper and caches one shared Single per reservation under a lock.
 * Check-in/check-out and ID verification requests go through CheckInOutLogic and
 * IdVerificationLogic, usually on the IO scheduler. destroy() clears reservations, stored state,
 * the app install, key creators, keys and the keystore, and raises the flag so later calls fail.
 */
package com.allatro.mobilesdk.digitalkey.internal

import android.content.Context

import com.allatro.android.logger.Logger
import com.allatro.android.logger.withReservationId
import com.allatro.android.logger.withTag
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.api.sdk.models.TicketDetailsResponse
import com.allatro.api.sdk.models.TwilioVerificationChannel
import com.allatro.api.sdk.models.TwilioVerificationLocale
import com.allatro.logging.internal.withLockType
import com.allatro.mobilesdk.digitalkey.ApiEnvironment
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.api.Folio
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationWithDetails
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.allatro.mobilesdk.digitalkey.internal.api.clients.DksClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioDownloader
import com.allatro.mobilesdk.digitalkey.internal.api.clients.FolioException
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseIncodeVerificationClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseLastNameMatchClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsCacaoClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsTicketClient
import com.allatro.mobilesdk.digitalkey.internal.api.clients.MyCheckClient
import com.allatro.mobilesdk.digitalkey.internal.api.models.AbsentAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroIdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.internal.persistence.AppInstallPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.IdVerificationMatchPersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.internal.persistence.Keystore
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import com.allatro.mobilesdk.digitalkey.internal.persistence.MobileCheckInCheckOutStatePersister
import com.allatro.mobilesdk.digitalkey.internal.persistence.OperationType
import com.allatro.mobilesdk.digitalkey.internal.persistence.ReservationManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.LoyaltyReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PaymentRefreshToken
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PaymentTypeInformation
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneValidationChannel
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

/**
 * Every constructor argument is fixed for the instance's life; the two helper logic objects and
 * the key creator map are built from them once, during construction.
 */
internal class AllatroMobileSdkWithRxImpl(
    private val context: Context,
    private val kcsBaseClient: KcsBaseClient,
    kcsBaseLastNameMatchClient: KcsBaseLastNameMatchClient,
    kcsBaseIncodeVerificationClient: KcsBaseIncodeVerificationClient,
    private val dksClient: DksClient,
    private val kcsTicketClient: KcsTicketClient,
    private val kcsCacaoClient: KcsCacaoClient,
    private val myCheckClient: MyCheckClient,
    private val reservationsManager: ReservationManager,
    private val keyManager: KeyManager,
    private val keystore: Keystore,
    private val appInstallPersister: AppInstallPersister,
    private val mobileCheckInCheckOutStatePersister: MobileCheckInCheckOutStatePersister,
    private val idVerificationMatchPersister: IdVerificationMatchPersister,
    private val folioDownloader: FolioDownloader,
    private val environment: ApiEnvironment,
    keyCreatorFabrics: List<KeyCreatorFactory>,
    private val logger: Logger,
) : AllatroMobileSdkWithRx {

    /**
     * Set only by destroy() when its Completable is subscribed; most public methods read it when
     * they are called, so a stream obtained before destroy ran is not blocked by it.
     */
    private var isDestroyed = false
    /**
     * Guards reservationIdKeySingleMap so two threads asking for the same reservation cannot both
     * build a creation Single.
     */
    private val lock = Any()
    /**
     * Caches one creation Single per reservation id, so repeated getDigitalKey calls for that id
     * return the same object.
     */
    private val reservationIdKeySingleMap = mutableMapOf<String, Single<DigitalKeyWithRx>>()

    /**
     * A single shared instance is returned as the error by every guarded method once the SDK is
     * destroyed.
     */
    private val sdkDestroyedException =
        IllegalStateException("SDK has been destroyed. Please, recreate SDK from scratch.")

    /**
     * Built eagerly: each factory produces one KeyCreator keyed by its lock type; if two factories
     * report the same lock type, toMap keeps the later one.
     */
    private val keyCreators: Map<AllatroLockType, KeyCreator> =
        keyCreatorFabrics.map {
            // Each creator receives a logger already tagged with its own lock type.
            val logger = logger.withLockType(it.lockType)
            it.lockType to it.buildKeyCreator(
                context = context,
                keyManager = keyManager,
                keystore = keystore,
                logger = logger,
                environment = environment
            )
        }.toMap()

    private val checkInOutLogic: CheckInOutLogic =
        CheckInOutLogic(context, mobileCheckInCheckOutStatePersister, kcsBaseClient)

    private val idVerificationLogic: IdVerificationLogic =
        IdVerificationLogic(
            idVerificationMatchPersister,
            kcsBaseClient,
            kcsBaseLastNameMatchClient,
            kcsBaseIncodeVerificationClient
        )

    /**
     * Returns a cached Single when one exists for this id, otherwise creates and stores one; the
     * destroyed check happens before the lock is taken.
     */
    override fun getDigitalKey(reservationId: String): Single<DigitalKeyWithRx> {
        if (isDestroyed) {
            return Single.error(sdkDestroyedException)
        }

        logger
            .withReservationId(reservationId)
            .info("Start digital key creation")

        // Check and insert happen under the same lock, so the containsKey test and the write
        // cannot interleave with another caller.
        return synchronized(lock) {
            if (!reservationIdKeySingleMap.containsKey(reservationId)) {
                reservationIdKeySingleMap[reservationId] = createDigitalKeySingle(reservationId)
            }
            // Non-null is guaranteed because the entry was either present or was inserted just
            // above inside the same lock.
            reservationIdKeySingleMap[reservationId]!!
        }
    }

    /**
     * The Single reads the reservation, selects the KeyCreator for its lock type and logs the
     * outcome. Through share(), concurrent subscribers join one running creation; once it has
     * finished and no subscriber remains, a new subscription runs creation again.
     */
    private fun createDigitalKeySingle(reservationId: String): Single<DigitalKeyWithRx> {
        return reservationsManager.getReservation(reservationId)
            .flatMap { reservation ->
                val appInstall = appInstallPersister.getAppInstall() as AllatroAppInstall
                // The lock type decides which KeyCreator handles this reservation; the same value
                // tags the logger.
                val lockType = reservation.lockType
                val logger = logger
                    .withReservationId(reservationId)
                    .withLockType(lockType)
                    .withTag("DigitalKeyCreation")
                logger.info("Start digital key creation for reservation '$reservationId' (key type '$lockType')")

                // A null here means no creator is registered for this lock type, which sends
                // control to the run block below.
                keyCreators[lockType]?.createKey(
                    reservation,
                    keyCreatorApiClient = KeyCreatorApiClientImpl(kcsBaseClient, dksClient),
                    appInstall = appInstall,
                    keyManager = keyManager,
                    logger = logger
                )
                    ?.map<DigitalKeyWithRx> { digitalKey -> DigitalKeyLoggingWrapper(digitalKey, lockType, reservationId, logger) }
                    ?.doOnSuccess {
                        // Success and error are both followed by forceLogUpload, so every creation
                        // attempt ends with an upload request.
                        logger.info("Digital key is successfully created")
                        logger.forceLogUpload()
                    }
                    ?.doOnError { e ->
                        logger.error("Error during digital key creation", e)
                        logger.forceLogUpload()
                    } ?: run {
                    // Throwing inside flatMap turns the unsupported lock type into an onError for
                    // every subscriber rather than a crash on the caller's thread.
                    val error = NotSupportedKeyType(lockType)
                    logger.error("Error during digital key creation", error)
                    logger.forceLogUpload()
                    throw error
                }
            }
            .toObservable()
            .share() // convert to hot observable to prevent duplicated key creation attempts
            .singleOrError()
    }

    /**
     * Like most methods here, the guard is evaluated when the method is called, returning either
     * the key manager's stream or an immediate error.
     */
    override fun removeDigitalKey(reservationId: String): Completable {
        return if (!isDestroyed) {
            keyManager.removeKey(reservationId)
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    override fun hasDigitalKey(reservationId: String): Observable<Boolean> {
        return if (!isDestroyed) {
            keyManager.hasKey(reservationId)
        } else {
            Observable.error(sdkDestroyedException)
        }
    }

    override fun getLocksForReservation(reservationId: String): Single<List<AllatroLock>> {
        return if (!isDestroyed) {
            keyManager.getLocks(reservationId)
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    override fun synchronizeKeyStatus(reservationId: String): Completable {
        return if (!isDestroyed) {
            keyManager.updateKeyStatus(reservationId)
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    /**
     * fromCallable defers reading the persisted app install until subscription, so a persister
     * failure or a failed cast arrives as onError.
     */
    override fun getAppInstall(): Single<String> {
        return if (!isDestroyed) {
            Single.fromCallable { appInstallPersister.getAppInstall() }
                .map { it as AllatroAppInstall }
                .map { appInstall -> appInstall.appInstallId }
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * Sends the token with the current app install to the server, logs the returned app install,
     * then persists it; storage changes only after a successful response.
     */
    override fun updateFcmToken(fcmToken: String): Completable {
        return if (!isDestroyed) {
            Single.fromCallable { appInstallPersister.getAppInstall() }
                .map { it as AllatroAppInstall }
                .flatMap { appInstall -> kcsBaseClient.updateAppInstall(appInstall, fcmToken) }
                .doOnSuccess { logger.info("AppInstall updated: '$it'") }
                .doOnSuccess { appInstallPersister.setAppInstall(it) }
                .ignoreElement()
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    override fun getUserInfo(): Single<AllatroUser> {
        return if (!isDestroyed) {
            kcsBaseClient.getCurrentLoggedInUser()
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    override fun getActiveReservationsList(): Single<List<AllatroReservationWithDetails>> {
        return if (!isDestroyed) {
            kcsBaseClient.getReservations()
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * Keeps only CHECKED_IN reservations and picks the latest checkInTime. Example: check-in times
     * 100 and 200 give the one at 200; with ties, maxByOrNull keeps the first; with none checked
     * in the Maybe completes empty.
     */
    override fun getMostRecentCheckedInReservation(): Maybe<AllatroReservationWithDetails> {
        return if (!isDestroyed) {
            kcsBaseClient.getReservations()
                .flatMapMaybe { reservations ->
                    val checkedInReservations = reservations.filter { reservation -> reservation.state == AllatroReservationState.CHECKED_IN }
                    val checkedInReservation = checkedInReservations.maxByOrNull { reservation -> reservation.checkInTime }

                    if (checkedInReservation != null) {
                        Maybe.just(checkedInReservation)
                    } else {
                        Maybe.empty()
                    }
                }
        } else {
            Maybe.error(sdkDestroyedException)
        }
    }

    /**
     * Fetches the full reservation list and returns the first one whose id equals reservationId,
     * or completes empty if none matches.
     */
    override fun getReservationById(reservationId: String): Maybe<AllatroReservationWithDetails> {
        return if (!isDestroyed) {
            kcsBaseClient.getReservations()
                .flatMapMaybe { reservations ->
                    val matchingReservation = reservations.find { reservation -> reservation.id == reservationId }

                    if (matchingReservation != null) {
                        Maybe.just(matchingReservation)
                    } else {
                        Maybe.empty()
                    }
                }
        } else {
            Maybe.error(sdkDestroyedException)
        }
    }

    override fun tryToImportReservation(
        confirmationNumber: String,
        lastName: String
    ): Single<ReservationImportResult> {
        return if (!isDestroyed) {
            kcsBaseClient.importReservation(confirmationNumber, lastName)
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    override fun tryToImportReservationByLoyaltyNumber(
        loyaltyNumber: String,
        lastName: String
    ): Single<LoyaltyReservationImportResult> {
        return if (!isDestroyed) {
            kcsBaseClient.importReservationByLoyaltyNumber(loyaltyNumber, lastName)
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * Any channel other than CALL is sent as SMS. The locale is matched by comparing each
     * TwilioVerificationLocale name with locale.language case-insensitively, or with that language
     * stripped of hyphens. Example: Locale.FRANCE has language "fr", so an entry named fr in any
     * case is used if one exists; otherwise en is sent.
     */
    override fun verifyPhoneNumber(phone: String, channel: PhoneValidationChannel, locale: Locale): Completable {
        return if (!isDestroyed) {
            kcsBaseClient.verifyPhoneNumber(
                phoneE164 = phone,
                channel = if (channel == PhoneValidationChannel.CALL) {
                    TwilioVerificationChannel.call
                } else {
                    TwilioVerificationChannel.sms
                },
                locale = TwilioVerificationLocale.values().firstOrNull { twilioVerificationLocale: TwilioVerificationLocale ->
                    twilioVerificationLocale.name.equals(locale.language, ignoreCase = true) || twilioVerificationLocale.name.equals(locale.language.replace("-", ""), ignoreCase = true)
                } ?: TwilioVerificationLocale.en
            )
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    override fun tryToImportReservationByPhoneNumber(
        phone: String,
        verificationCode: String,
        lastName: String,
    ): Single<PhoneReservationImportResult> {
        return if (!isDestroyed) {
            kcsBaseClient.importReservationByPhoneNumber(phone, verificationCode, lastName)
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * The folio URL lookup is a Maybe; an empty result skips the download. A FolioException is
     * logged with its error code, and its message when not blank, and then becomes an empty
     * completion; any other error still reaches the subscriber.
     */
    override fun getFolio(reservationId: String): Maybe<Folio> {
        return if (!isDestroyed) {
            kcsBaseClient.getFolioUrl(reservationId)
                .flatMapSingleElement { folioDownloader.downloadFolio(it) }
                .onErrorComplete {
                    (it as? FolioException)?.let { e ->
                        logger.error("Error code ${e.errorCode} during folio request ${if (!e.message.isNullOrBlank()) ", error: ${e.message}" else ""}")
                    }
                    // Returning true only for FolioException is what decides which errors are
                    // swallowed.
                    it is FolioException
                }
        } else {
            Maybe.error(sdkDestroyedException)
        }
    }

    /**
     * The app install is read at subscription and passed to the ticket client together with the
     * reservation and target email.
     */
    override fun emailFolio(reservationId: String, email: String): Single<TicketDetailsResponse> {
        return if (!isDestroyed) {
            Single.fromCallable { appInstallPersister.getAppInstall() }
                .map { it as AllatroAppInstall }
                .flatMap { kcsTicketClient.postEmailFolioRequest(it, reservationId, email) }
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * Message retrieval and the read/dismissed flags below go to the Cacao client, with no local
     * state involved.
     */
    override fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>> {
        return if (!isDestroyed) {
            kcsCacaoClient.getMessagesForReservation(reservationId)
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    override fun getIdVerificationData(reservationId: String): Maybe<AllatroIdVerificationDataResponse> {
        return if (!isDestroyed) {
            kcsBaseClient.getIdVerificationData(reservationId)
                .toMaybe()
        } else {
            Maybe.error(sdkDestroyedException)
        }
    }

    /**
     * Forwards the verification payload and device details unchanged and exposes the client's
     * result as a Maybe.
     */
    override fun postV1EVAPassportData(
        idVerificationResponse: IdVerificationDataResponse,
        reservationId: String,
        appPackageName: String,
        deviceId: String,
    ): Maybe<AllatroEVAPassportDataResponse> {
        return if (!isDestroyed) {
            kcsBaseClient.postV1EVAPassportData(
                idVerificationResponse = idVerificationResponse,
                reservationId = reservationId,
                appPackageName = appPackageName,
                deviceId = deviceId,
            ).toMaybe()
        } else {
            Maybe.error(sdkDestroyedException)
        }
    }

    override fun markMessageRead(
        reservationId: String,
        messageId: String,
        isRead: Boolean
    ): Completable {
        return if (!isDestroyed) {
            kcsCacaoClient.markMessageRead(reservationId, messageId, isRead)
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    override fun markMessageDismissed(
        reservationId: String,
        messageId: String,
        isDismissed: Boolean
    ): Completable {
        return if (!isDestroyed) {
            kcsCacaoClient.markMessageDismissed(reservationId, messageId, isDismissed)
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    /**
     * mergeArrayDelayError runs all cleanup steps and waits for all of them even if some fail. The
     * flag is raised when the returned Completable is subscribed, not when destroy() is called.
     * Any combined error is logged and then swallowed, so subscribers always see completion.
     */
    override fun destroy(): Completable =
        Completable.mergeArrayDelayError(
            reservationsManager.removeAllReservations(),
            mobileCheckInCheckOutStatePersister.clear(),
            idVerificationMatchPersister.clear(),
            // delete appInstall
            deleteAppInstall(),
            destroyKeyCreators(),
            // remove all keys from storage
            keyManager.removeAllKeys()
                .onErrorComplete()
                // clear keystore
                .doOnComplete { keystore.clear() }
        )
            .doOnSubscribe { isDestroyed = true }
            .doOnError { e -> logger.error("Error during SDK destroy", e) }
            .onErrorComplete()
            .doOnComplete { logger.info("SDK destroy completed") }

    /**
     * Same deferred app-install read as emailFolio, followed by a ticket request carrying the
     * notes and the requested check-in time.
     */
    override fun requestExpeditedCheckIn(
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long
    ): Single<TicketDetailsResponse> {
        return if (!isDestroyed) {
            Single.fromCallable { appInstallPersister.getAppInstall() }
                .map { it as AllatroAppInstall }
                .flatMap {
                    kcsTicketClient.postExpeditedCheckInRequest(
                        appInstall = it,
                        reservationId = reservationId,
                        notes = notes,
                        timeOfCheckIn = timeOfCheckIn
                    )
                }
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * Last-name matching runs on the IO scheduler with a logger tagged by reservation and the
     * last-name verification tag.
     */
    override fun matchIdLastName(
        reservationId: String,
        documentId: String,
    ): Completable {
        return if (!isDestroyed) {
            val verificationLogger = logger.withReservationId(reservationId)
                .withTag("AcuantLastNameVerification")

            idVerificationLogic.internalMatchLastName(
                reservationId = reservationId,
                documentId = documentId,
                logger = verificationLogger,
                scheduler = Schedulers.io()
            )
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    /**
     * Delegates directly to IdVerificationLogic on the IO scheduler and returns its Boolean
     * result.
     */
    override fun verifyIncode(
        reservationId: String,
        interviewId: String,
    ): Single<Boolean> {
        return idVerificationLogic.internalVerifyIncode(
            reservationId = reservationId,
            interviewId = interviewId,
            scheduler = Schedulers.io()
        )
    }

    /**
     * Passes the selfie file to IdVerificationLogic on the IO scheduler, with a logger tagged for
     * selfie verification.
     */
    override fun matchIdSelfie(reservationId: String, selfie: File): Completable {
        return if (!isDestroyed) {
            val verificationLogger = logger.withReservationId(reservationId)
                .withTag("AcuantSelfieVerification")

            idVerificationLogic.internalMatchSelfie(
                reservationId = reservationId,
                selfie = selfie,
                logger = verificationLogger,
                scheduler = Schedulers.io()
            )
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    /**
     * Public entry point; the private overload below adds the destroyed check and the IO
     * scheduler.
     */
    override fun observeMatchIdStatus(
        reservationId: String,
        matchType: MatchType,
    ): Observable<TaskState> {
        return observeMatchIdStatus(
            reservationId = reservationId,
            matchType = matchType,
            scheduler = Schedulers.io()
        )
    }

    /**
     * The payment information type chooses the check-in overload: only a CreditCard value passes
     * card data; every other subtype starts check-in with attachments alone.
     */
    override fun startMobileCheckIn(
        reservationId: String,
        attachments: CheckInRequestAttachmentsMap,
        paymentTypeInformation: PaymentTypeInformation
    ): Completable {
        return if (!isDestroyed) {
            val logger = logger
                .withReservationId(reservationId)
                .withTag("CheckIn")

            val checkInCompletable = when (paymentTypeInformation) {
                is PaymentTypeInformation.CreditCard -> {
                    checkInOutLogic.internalStartMobileCheckIn(
                        reservationId = reservationId,
                        creditCardInformation = paymentTypeInformation,
                        attachments = attachments,
                        logger = logger,
                        scheduler = Schedulers.io()
                    )
                }

                else -> {
                    checkInOutLogic.internalStartMobileCheckIn(
                        reservationId = reservationId,
                        attachments = attachments,
                        logger = logger,
                        scheduler = Schedulers.io()
                    )
                }
            }

            checkInCompletable
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    /**
     * Maps the MyCheck response into the SDK's PaymentRefreshToken, keeping only the refresh token
     * and the publishable key.
     */
    override fun getPaymentRefreshToken(affiliateId: String): Single<PaymentRefreshToken> {
        return if (!isDestroyed) {
            myCheckClient.getRefreshToken(affiliateId)
                .map { PaymentRefreshToken(it.refreshToken, it.publishableKey) }
        } else {
            Single.error(sdkDestroyedException)
        }
    }

    /**
     * Public overloads use Schedulers.io(); the internal variants below let code in this module
     * supply its own Scheduler.
     */
    override fun observeMobileCheckInState(reservationId: String): Observable<TaskState> {
        return observeMobileCheckInState(reservationId, Schedulers.io())
    }

    /**
     * Check-out needs only the reservation id; the logger is tagged "CheckOut" so its entries
     * match the state observer below.
     */
    override fun startMobileCheckOut(reservationId: String): Completable {
        return if (!isDestroyed) {
            val logger = logger
                .withReservationId(reservationId)
                .withTag("CheckOut")

            checkInOutLogic.internalStartMobileCheckOut(
                reservationId = reservationId,
                logger = logger,
                scheduler = Schedulers.io()
            )
        } else {
            Completable.error(sdkDestroyedException)
        }
    }

    override fun observeMobileCheckOutState(reservationId: String): Observable<TaskState> {
        return observeMobileCheckOutState(reservationId, Schedulers.io())
    }

    /**
     * Both observers call the same CheckInOutLogic listener and differ only in OperationType and
     * log tag.
     */
    internal fun observeMobileCheckInState(
        reservationId: String,
        scheduler: Scheduler,
    ): Observable<TaskState> {
        return if (!isDestroyed) {
            val logger = logger
                .withReservationId(reservationId)
                .withTag("CheckIn")
            checkInOutLogic.listenForCheckInCheckOutOperationState(
                reservationId,
                OperationType.CHECK_IN,
                logger,
                scheduler
            )
        } else {
            Observable.error(sdkDestroyedException)
        }
    }

    internal fun observeMobileCheckOutState(
        reservationId: String,
        scheduler: Scheduler,
    ): Observable<TaskState> {
        return if (!isDestroyed) {
            val logger = logger
                .withReservationId(reservationId)
                .withTag("CheckOut")
            checkInOutLogic.listenForCheckInCheckOutOperationState(
                reservationId,
                OperationType.CHECK_OUT,
                logger,
                scheduler
            )
        } else {
            Observable.error(sdkDestroyedException)
        }
    }

    /**
     * The match type's name becomes part of the log tag, keeping the states for each verification
     * kind apart in the logs.
     */
    private fun observeMatchIdStatus(
        reservationId: String,
        matchType: MatchType,
        scheduler: Scheduler,
    ): Observable<TaskState> {
        return if (!isDestroyed) {
            val logger = logger
                .withReservationId(reservationId)
                .withTag("ObserveAcuantTaskVerification: ${matchType.name}")
            idVerificationLogic.listenForVerificationState(
                reservationId = reservationId,
                matchType = matchType,
                log = logger,
                scheduler = scheduler
            )
        } else {
            Observable.error(sdkDestroyedException)
        }
    }

    /**
     * Completable.merge runs every creator's destroy at once and ends with the first error it
     * meets, which the outer destroy() merge then collects.
     */
    private fun destroyKeyCreators(): Completable =
        Completable.merge(
            keyCreators.values
                .map(KeyCreator::destroy)
        )

    /**
     * The stored app install is replaced with AbsentAppInstall before the server delete, so local
     * state is cleared even if the API call fails. If reading or casting fails first, nothing is
     * replaced.
     */
    private fun deleteAppInstall(): Completable {
        return Single.fromCallable {
            val appInstall = appInstallPersister.getAppInstall() as AllatroAppInstall
            appInstallPersister.setAppInstall(AbsentAppInstall)
            appInstall
        }.flatMapCompletable { allatroAppInstall ->
            // API call to remove appInstall
            kcsBaseClient.deleteAppInstall(allatroAppInstall)
        }.onErrorComplete {
            // Every error is logged and then completed, because the predicate always returns true,
            // so a failed deletion never fails destroy().
            logger.error(
                "Error during delete appInstall",
                it
            ); true
        }
    }
}
