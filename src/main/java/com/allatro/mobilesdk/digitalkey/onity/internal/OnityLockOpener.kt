/*
 * Opens an Onity lock through DKFramework as one attempt, passing RETRY_DELAY_MS and the scheduler
 * to InfiniteLockOpener. startOpening runs three stages in order. It first makes sure the
 * framework is authorized, either reusing the cached authorization or resetting, authorizing and
 * storing the key. It then scans and takes the first device, and finally opens that device.
 * mapUnlockResultFunc turns the resulting OnityUnlockResult into an UnlockResult. retryFunction
 * decides from each error whether to retry, and it clears OnityAuthCodeCache for authorization
 * failures.
 */
package com.allatro.mobilesdk.digitalkey.onity.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet.InfiniteLockOpener
import com.brivono.fs.trframework.TRDevice
import com.brivono.fs.trframework.TRError
import com.brivono.fs.trframework.TRFrameworkError
import com.brivono.fs.trframework.TRSyncType

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

internal class OnityLockOpener(
    private val authCodeCache: OnityAuthCodeCache,
    private val dkFramework: DKFramework,
    ioScheduler: Scheduler = Schedulers.io()
) : InfiniteLockOpener<OnityKey, OnityUnlockResult>(
    schedulerDelayMs = RETRY_DELAY_MS,
    scheduler = ioScheduler
) {

    companion object {
        private const val RETRY_DELAY_MS = 2000L
    }

    /**
     * Scanning starts only after the authorization Completable completes. Any error at any stage
     * ends as OnityUnlockResult(success = false) holding the exception, not as an error signal.
     */
    override fun startOpening(vendorKey: OnityKey, logger: Logger): Single<OnityUnlockResult> {

        return Completable.create {
            val authCode = vendorKey.authCode
            val locations = vendorKey.locations

            // The existing authorization is reused only when the key matches the cache and the
            // framework also reports it has authorized; otherwise it authorizes from scratch.
            if (authCodeCache.isCached(vendorKey) && dkFramework.hasAuthorizedWithServer()) {
                logger.debug("Authorized already with code=[$authCode] / locations=[$locations]")
                // Only a credentials sync runs here, and a sync error is just logged, so scanning
                // still goes ahead.
                dkFramework.updateKey(
                    autoSync = false,
                    syncType = TRSyncType.TRSyncTypeCredentials,
                    syncCompleteDelegate = object : DKFramework.SyncCompleteDelegate {
                        override fun onComplete(didPerformSync: Boolean, error: TRError?) {
                            if (error != null) {
                                logger.error(
                                    "Sync failed",
                                    OnityException.OnityFrameworkException(error)
                                )
                            }
                            it.onComplete()
                        }
                    }
                )
            } else {
                logger.debug("Auth start code=[$authCode] / locations=[$locations]")
                dkFramework.resetFramework()
                dkFramework.authorize(
                    authCode,
                    object : DKFramework.ErrorDelegate {
                        override fun onComplete(error: TRError?) {
                            // An active-sync error counts as success: the key is cached and
                            // scanning follows. Any other error fails the Completable, so there is
                            // no scan and the key is not stored.
                            if (error == null || error.errorCode == TRFrameworkError.TRFrameworkErrorSyncActive) {
                                logger.debug("Auth complete, error=$error")
                                authCodeCache.store(vendorKey)
                                it.onComplete()
                            } else {
                                logger.warning("Auth complete, error=$error")
                                it.tryOnError(OnityException.OnityFrameworkException(error))
                            }
                        }
                    }
                )
            }

        }
            .andThen(Observable.create<TRDevice> { emitter ->
                dkFramework.startScanning(
                    onStartDelegate = object : DKFramework.VoidDelegate {
                        override fun onComplete() {
                            logger.debug("Scan started")
                        }
                    },
                    onFinishDelegate = object : DKFramework.VoidDelegate {
                        override fun onComplete() {
                            logger.debug("Scan finished")
                            // If the scan finishes before any device is emitted, the Observable
                            // completes empty. firstOrError then fails with
                            // NoSuchElementException, which maps to UNLOCK_FAIL.
                            emitter.onComplete()
                        }
                    },
                    errorDelegate = object : DKFramework.ErrorDelegate {
                        override fun onComplete(error: TRError?) {
                            if (error == null) {
                                // An error callback without a TRError is reported as an
                                // authorization problem, so retryFunction clears the cache.
                                emitter.tryOnError(OnityException.OnityAuthorizationException("TRFramework is not authorized or has no credentials, cannot start scan now"))
                            } else {
                                emitter.tryOnError(OnityException.OnityFrameworkException(error))
                            }
                        }
                    },
                    onDeviceListResponseDelegate = object : DKFramework.DeviceListDelegate {
                        override fun onComplete(list: List<TRDevice>) {
                            logger.debug("Scan discovered [${list.size}] devices")
                            // Each list is emitted device by device after sorting with the RSSI
                            // comparator, and only the first device emitted overall is opened.
                            list.sortedWith(TRDevice.getRssiComparator(false)).forEach { emitter.onNext(it) }
                        }
                    }
                )
                // This runs on disposal, including when firstOrError has taken its device, so
                // scanning stops once a device is chosen.
                emitter.setCancellable {
                    logger.debug("Scan canceled")
                    dkFramework.stopScanning()
                }
            })
            .firstOrError()
            .flatMap { device ->
                Single.create<Boolean> {
                    logger.debug("Request open $device")
                    dkFramework.openDevice(
                        device,
                        object : DKFramework.ErrorDelegate {
                            override fun onComplete(error: TRError?) {
                                if (error == null) {
                                    it.onSuccess(true)
                                } else {
                                    it.tryOnError(OnityException.OnityFrameworkException(error))
                                }
                            }
                        }
                    )
                }
            }
            .map { OnityUnlockResult(success = it) }
            .onErrorReturn { OnityUnlockResult(success = false, exception = it) }
    }

    /**
     * Only an OnityFrameworkException with one of the listed codes means a revoked key.
     * TRFrameworkErrorBadPin gives UNLOCK_FAIL_KEY_REVOKED, while a communication failure or a
     * non-framework exception gives UNLOCK_FAIL.
     */
    override fun mapUnlockResultFunc(vendorOpeningResult: OnityUnlockResult): UnlockResult {
        return when {
            vendorOpeningResult.success -> UnlockResult.UNLOCK_SUCCESS
            vendorOpeningResult.exception is OnityException.OnityFrameworkException -> {
                val errorCode = vendorOpeningResult.exception.error.errorCode
                when (errorCode) {
                    TRFrameworkError.TRFrameworkErrorUndefined,
                    TRFrameworkError.TRFrameworkErrorInitFailureIncorrectPassword,
                    TRFrameworkError.TRFrameworkErrorIncorrectPinCode,
                    TRFrameworkError.TRFrameworkErrorBadPin,
                    TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated -> UnlockResult.UNLOCK_FAIL_KEY_REVOKED
                    else -> UnlockResult.UNLOCK_FAIL
                }
            }
            else -> UnlockResult.UNLOCK_FAIL
        }
    }

    /**
     * Listed transient and authorization errors are re-emitted, and anything else becomes
     * Flowable.error.
     */
    override fun retryFunction(errors: Flowable<out Throwable>, logger: Logger): Flowable<out Any> {
        return errors.flatMap {
            when (it) {
                // Authorization problems drop the cached auth code so the retry authorizes again
                is OnityException.OnityAuthorizationException -> {
                    Flowable.just(it)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .doOnSubscribe { authCodeCache.reset() }
                }
                is OnityException.OnityFrameworkException -> {
                    val errorCode = it.error.errorCode
                    when (errorCode) {
                        // Communication, connection, cancellation, pending-command,
                        // time-validation and server-timeout errors are re-emitted at once, with
                        // no cache reset.
                        TRFrameworkError.TRFrameworkErrorDeviceCommunicationFailure,
                        TRFrameworkError.TRFrameworkErrorUserCancelled,
                        TRFrameworkError.TRFrameworkErrorDeviceCommandPending,
                        TRFrameworkError.TRFrameworkErrorDeviceConnectionFailure,
                        TRFrameworkError.TRFrameworkErrorDiscoveryCancelled,
                        TRFrameworkError.TRFrameworkErrorTimeValidationFailed,
                        TRFrameworkError.TRFrameworkErrorServerTimeout -> {
                            Flowable.just(it)
                        }
                        // This is handled like OnityAuthorizationException: the cache is cleared
                        // on subscription and the error is re-emitted after 500 ms.
                        TRFrameworkError.TRFrameworkErrorAuthorizationInvalidated -> {
                            Flowable.just(it)
                                .delay(500L, TimeUnit.MILLISECONDS)
                                .doOnSubscribe { authCodeCache.reset() }
                        }
                        else -> {
                            // Any other framework code, such as a bad PIN, is passed on as an
                            // error rather than re-emitted.
                            Flowable.error<Throwable>(it)
                        }
                    }
                }
                else -> Flowable.error<Throwable>(it)
            }
        }
    }
}
