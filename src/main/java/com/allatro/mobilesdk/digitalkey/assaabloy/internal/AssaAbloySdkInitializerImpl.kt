/*
 * Adapts the ASSA ABLOY Mobile Keys SDK to the vendor initializer contract by wrapping its calls
 * in RxJava Completables. Starting the SDK builds a scan configuration from the settings' lock
 * service codes, initializes the wrapped API on the main thread, and then runs application
 * startup. Registration fetches an invitation code through the API client and submits it as an
 * endpoint setup. Destroy, setup and update each turn the SDK's completed or failed callback into
 * onComplete or onError, check for disposal first, and deliver results on the I/O scheduler.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.EndpointSetupConfiguration
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanMode
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseVendorSdkInitializer
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersister
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * ioScheduler defaults to Schedulers.io() and can be replaced, for example with a test scheduler;
 * the callback-based Completables observe on it.
 */
internal class AssaAbloySdkInitializerImpl(
  private val assaAbloySettings: AssaAbloySettings,
  private val mobileKeysApi: MobileKeysApiWrapper,
  logger: Logger,
  lockSdkDestroyPersister: LockSdkDestroyPersister,
  private val ioScheduler: Scheduler = Schedulers.io()
) : BaseVendorSdkInitializer(logger, lockSdkDestroyPersister), AssaAbloySdkInitializer {

  /**
   * Built once per instance from the settings and reused each time startSdk runs.
   */
  private val apiConfiguration = ApiConfiguration.Builder()
      .setApplicationId(assaAbloySettings.assaAbloyAppId)
      .setApplicationDescription(assaAbloySettings.assaAbloyAppDescription)
      .build()

  override fun getLockType(): AllatroLockType = AllatroLockType.ASSA_ABLOY

  override fun isSdkStarted(): Boolean {
    return mobileKeysApi.isInitialized
  }

  override fun startSdk(): Completable {
    // fromCallable defers the work until subscription, and subscribeOn makes the SDK
    // initialization itself run on the Android main thread.
    return Completable.fromCallable {
      // The service codes are spread as varargs after an empty first array, so codes [1, 2] become
      // two separate arguments.
      val scanConfiguration = ScanConfiguration.Builder(
          arrayOf(),
          *assaAbloySettings.defaultLockServiceCodes.toTypedArray()
      ).setAllowBackgroundScanning(true).build()

      scanConfiguration?.apply {
        scanMode = ScanMode.OPTIMIZE_PERFORMANCE
      }

      mobileKeysApi.initialize(
          apiConfiguration,
          scanConfiguration)

      logger.info("AssaAbloy SDK Initialization done")
    }
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(ioScheduler)
        // Run application startup after every SDK initialization; its result is only logged
        .concatWith(
            Completable.fromCallable {
              // This step runs only if initialization did not throw, and it completes as soon as
              // applicationStartup returns without waiting for either callback.
              mobileKeysApi.mobileKeys.applicationStartup(
                  object : MobileKeysCallback {
                    override fun handleMobileKeysTransactionCompleted() {
                      logger.info("MobileKeys application startup completed")
                    }

                    override fun handleMobileKeysTransactionFailed(exception: MobileKeysException) {
                      logger.error("MobileKeys application startup failed", exception)
                    }
                  }
              )
            }
        )
  }

  @Throws(MobileKeysException::class)
  override fun isRegisteredToBackend(): Boolean {
    return mobileKeysApi.mobileKeys.isEndpointSetupComplete
  }

  override fun performRegistration(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
    logger.info("Start AssaAbloy endpoint setup")

    // If fetching the invitation code fails, setupEndpoint is never called and the error reaches
    // the subscriber.
    return apiClient.getAssaAbloyInvitationCode(appInstall)
        .doOnSuccess { logger.info("Got AssaAbloy invitation code") }
        .flatMapCompletable { setupEndpoint(it) }
  }

  override fun postRegistration(): Completable {
    // AssaAbloy do not require such step
    return Completable.complete()
  }

  /**
   * The unregister request is sent at subscription time, and a new request is sent on each
   * subscription.
   */
  override fun performDestroy(): Completable {
    return Completable.create { emitter ->
      mobileKeysApi.mobileKeys.unregisterEndpoint(object : MobileKeysCallback {
        override fun handleMobileKeysTransactionCompleted() {
          // Skipping emission after disposal keeps a late SDK callback from reaching a subscriber
          // that is gone.
          if (!emitter.isDisposed) {
            emitter.onComplete()
          }
        }

        override fun handleMobileKeysTransactionFailed(error: MobileKeysException?) {
          if (!emitter.isDisposed) {
            // The SDK may pass a null exception, so a generic RuntimeException stands in to ensure
            // onError always receives a Throwable.
            if (error != null) {
              emitter.onError(error)
            } else {
              emitter.onError(RuntimeException("Error during AssaAbloy SDK unregistering"))
            }
          }
        }
      })
    }.observeOn(ioScheduler)
  }

  /**
   * Completes only when the SDK reports that the endpoint setup transaction has finished, not when
   * endpointSetup returns.
   */
  private fun setupEndpoint(invitationCode: String): Completable {
    return Completable.create { emitter ->
      logger.info("Submitting invitation code to AssaAbloy SDK")

      val mobileKeysCallback = object : MobileKeysCallback {
        override fun handleMobileKeysTransactionCompleted() {
          if (!emitter.isDisposed) {
            logger.info("MobileKeys transaction completed")
            emitter.onComplete()
          }
        }

        override fun handleMobileKeysTransactionFailed(exception: MobileKeysException) {
          if (!emitter.isDisposed) {
            logger.info("MobileKeys transaction failed")
            emitter.onError(exception)
          }
        }
      }

      // Uses a default EndpointSetupConfiguration with no options set.
      mobileKeysApi.mobileKeys.endpointSetup(mobileKeysCallback, invitationCode,
          EndpointSetupConfiguration.Builder().build()
      )
    }.observeOn(ioScheduler)
  }

  /**
   * Updates AssaAbloy mobile keys endpoint data.
   */
  override fun updateEndpoint(): Completable {
    return Completable.create { emitter ->
      val callback = object : MobileKeysCallback {
        override fun handleMobileKeysTransactionCompleted() {
          if (!emitter.isDisposed) {
            logger.info("AssaAbloy endpoint update is done")
            emitter.onComplete()
          }
        }

        override fun handleMobileKeysTransactionFailed(exception: MobileKeysException) {
          if (!emitter.isDisposed) {
            logger.error("AssaAbloy endpoint update is failed", exception)
            emitter.onError(exception)
          }
        }
      }

      // Exceptions thrown synchronously by endpointUpdate are routed to onError, while
      // asynchronous failures arrive through the callback.
      try {
        logger.info("Submit AssaAbloy endpoint update")
        mobileKeysApi.mobileKeys.endpointUpdate(callback)
        logger.info("AssaAbloy endpoint update is submitted")
      } catch (e: Exception) {
        logger.error("AssaAbloy endpoint update exception", e)
        if (!emitter.isDisposed) {
          emitter.onError(e)
        }
      }
    }.observeOn(ioScheduler)
  }
}
