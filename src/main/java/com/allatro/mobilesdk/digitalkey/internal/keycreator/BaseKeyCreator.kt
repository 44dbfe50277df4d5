/*
 * Builds a digital key for a reservation through a vendor lock SDK. It reuses a locally stored key
 * when the subclass reports that key is still available, and otherwise requests, polls, activates
 * and stores a new one. createKey first runs the shared SDK initialization and then getSavedKey.
 * An empty result switches to prepareKeyGeneration and generateKey, which must see pollKey succeed
 * before activation. Subclasses supply the vendor checks, the lock type and the conversion to
 * DigitalKeyWithRx, and any failure removes the reservation's stored key before the error is
 * passed on.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreator
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.api.models.toAllatroKey
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal abstract class BaseKeyCreator<out T : VendorSdkInitializer>(
    val sdkInitializer: T,
    val logger: Logger,
    private val ioScheduler: Scheduler = Schedulers.io(),
    private val timerScheduler: Scheduler = Schedulers.computation()
) : KeyCreator {

    /**
     * getInitializer assigns these before initializerCompletable is returned, because the deferred
     * initialize reads them only at subscription and would otherwise hit an uninitialized
     * lateinit.
     */
    private lateinit var apiClient: KeyCreatorApiClient
    private lateinit var appInstall: AllatroAppInstall

    // Shared so that concurrent subscribers wait on the same in-flight SDK initialization
    private val initializerCompletable = Completable.defer {
        sdkInitializer.initialize(apiClient, appInstall)
    }.toObservable<Any>().share().ignoreElements()

    /**
     * Hook that runs only when no usable saved key exists, before the backend key request; by
     * default it completes at once.
     */
    open fun prepareKeyGeneration(reservation: AllatroReservation): Completable = Completable.complete()

    override fun createKey(
        reservation: AllatroReservation,
        apiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall,
        keyManager: KeyManager,
        logger: Logger
    ): Single<DigitalKeyWithRx> {
        logger.info("${getLockType()}: Key creator started key creation for reservationId: ${reservation.id}")
        // Single.defer builds the generation chain only when getSavedKey comes back empty. On
        // error, removeKey runs for the reservation and the original error is re-emitted. If
        // removal also fails, both errors are emitted together as a CompositeException.
        return getInitializer(apiClient, appInstall)
            .andThen(getSavedKey(reservation, keyManager))
            .switchIfEmpty(Single.defer {
                prepareKeyGeneration(reservation)
                    .andThen(generateKey(reservation, apiClient, appInstall, keyManager))
            })
            .map { toDigitalKey(it, keyManager, reservation) }
            .onErrorResumeNext { error ->
                keyManager.removeKey(reservation.id)
                    .onErrorResumeNext { removeError ->
                        Completable.error(CompositeException(error, removeError))
                    }
                    .andThen(Single.error(error))
            }
    }

    /**
     * A missing stored key and a false availability answer both give an empty Maybe, which makes
     * createKey generate a new key.
     */
    private fun getSavedKey(reservation: AllatroReservation, keyManager: KeyManager): Maybe<AllatroKey> =
        keyManager.getKey(reservation.id)
            .flatMap { key ->
                isKeyAvailableLocally(key.keyId, reservation)
                    .filter { it }
                    .map { key }
            }

    private fun generateKey(
        reservation: AllatroReservation,
        apiClient: KeyCreatorApiClient,
        appInstall: AllatroAppInstall,
        keyManager: KeyManager
    ): Single<AllatroKey> =
        apiClient.createKey(reservation.id, reservation.locationId, appInstall)
            .doOnSubscribe { logger.info("${getLockType()}: Try to generate new key for reservationId: ${reservation.id}") }
            .flatMap { sdkKey ->
                val key = sdkKey.toAllatroKey()
                // The poll's Boolean is ignored; only a successful poll lets activation run on
                // ioScheduler, followed in order by saving the key and replacing its locks.
                pollKey(sdkKey, reservation)
                    .observeOn(ioScheduler)
                    .flatMapCompletable { apiClient.activateKey(sdkKey) }
                    .doOnComplete {
                        logger.info("${getLockType()}: Key has been activated")
                    }
                    .andThen(keyManager.saveKey(key))
                    // The key's other locations than the reservation's room are shared areas.
                    .andThen(keyManager.replaceLocks(key.reservationId, sdkKey.locationIds.map {
                        // For example, location ids 101 and 7 with reservation location 101 give
                        // locks whose shared flags are false and true; the last argument is false
                        // for every lock.
                        AllatroLock(it, reservation.lockType, it != reservation.locationId, false)
                    }))
                    .toSingle { key }
            }


    // Repeats the backend sync every KEY_POLLING_DELAY seconds until it reports the key, at most KEY_POLLING_MAX_ATTEMPTS times
    private fun pollKey(keyCreationInfo: AllatroKeyCreationInfo, reservation: AllatroReservation): Single<Boolean> {
        logger.info("${getLockType()}: Start keys list polling")
        // The first sync runs at once, and repeatWhen resubscribes 5 s after each completion. take
        // caps it at 12 results, so the last attempt starts about 55 s in. If none is true,
        // firstOrError fails with NoSuchElementException, which the log reports as an empty key
        // list.
        return syncKeyWithBackend(keyCreationInfo, reservation)
            .repeatWhen { it.delay(KEY_POLLING_DELAY, TimeUnit.SECONDS, timerScheduler) }
            .take(KEY_POLLING_MAX_ATTEMPTS)
            .filter { it }
            .firstOrError()
            .doOnSuccess { logger.info("${getLockType()}: Got a key for reservationId: ${reservation.id}") }
            .doOnError {
                if (it is NoSuchElementException) {
                    logger.error("${getLockType()}: Polling of key was finished unsuccessfully - key list is empty")
                } else {
                    logger.error("${getLockType()}: Error during key polling", it)
                }
            }
    }

    abstract fun isKeyAvailableLocally(keyId: String, reservation: AllatroReservation): Single<Boolean>

    abstract fun syncKeyWithBackend(keyCreationInfo: AllatroKeyCreationInfo, reservation: AllatroReservation): Single<Boolean>

    abstract fun getLockType(): AllatroLockType

    abstract fun toDigitalKey(allatroKey: AllatroKey, keyManager: KeyManager, reservation: AllatroReservation): DigitalKeyWithRx

    /**
     * While an initialization is in flight, later callers join it through share, so their
     * arguments are not used for that run. After it completes or fails, the next subscription
     * starts a fresh initialize.
     */
    private fun getInitializer(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        this@BaseKeyCreator.apiClient = apiClient
        this@BaseKeyCreator.appInstall = appInstall
        return initializerCompletable
    }

    companion object {
        /**
         * Seconds waited between sync attempts; the attempt limit counts every result, the first
         * included.
         */
        private const val KEY_POLLING_DELAY = 5L
        private const val KEY_POLLING_MAX_ATTEMPTS = 12L
    }
}
