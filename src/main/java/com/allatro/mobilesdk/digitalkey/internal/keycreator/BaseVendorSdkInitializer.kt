/*
 * Drives a vendor lock SDK through start, backend registration and post-registration setup, and
 * tears it down again. Destroy progress is recorded through LockSdkDestroyPersister. initialize
 * chains the three steps strictly in order. destroy marks the SDK as destroying before checking
 * state. registerToBackendIfNeeded consults shouldBeDestroyed and, when it holds, destroys and
 * re-registers. Subclasses provide the vendor calls and the state checks.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator

import com.assaabloy.mobilekeys.api.MobileKeysException
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.persistence.LockSdkDestroyPersister
import io.reactivex.Completable

internal abstract class BaseVendorSdkInitializer(
    val logger: Logger,
    private val lockSdkDestroyPersister: LockSdkDestroyPersister
) : VendorSdkInitializer {

    override fun initialize(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable {
        // isSdkStarted is checked as soon as initialize is called, while the registration branch
        // is chosen only at subscription because it is deferred.
        return initializeSdkIfNeeded()
            .andThen(registerToBackendIfNeeded(apiClient, appInstall))
            .andThen(postRegistration())
    }

    override fun destroy(): Completable = Completable.defer {
        logger.info("${getLockType()}: SDK destroying is started")
        // In the not-started branch markAsDestroyed is never called, so the destroying mark stays
        // as recorded.
        lockSdkDestroyPersister.markAsDestroying()
        when {
            !isSdkStarted() -> {
                logger.info("${getLockType()}: SDK is not started")
                Completable.complete()
            }
            !isRegisteredToBackend() -> {
                logger.info("${getLockType()}: SDK is not registered")
                lockSdkDestroyPersister.markAsDestroyed()
            }
            else -> performDestroy().andThen(lockSdkDestroyPersister.markAsDestroyed())
        }
    }

    private fun initializeSdkIfNeeded(): Completable = if (isSdkStarted()) {
        logger.info("${getLockType()}: SDK is already initialized")
        Completable.complete()
    } else {
        logger.info("${getLockType()}: Start SDK initializing")
        startSdk()
    }

    private fun registerToBackendIfNeeded(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable =
        Completable.defer {
            when {
                // An unregistered SDK has its destroy recorded as done before registration starts.
                !isRegisteredToBackend() -> {
                    lockSdkDestroyPersister.markAsDestroyed()
                        .andThen(performRegistration(apiClient, appInstall))
                }
                // Registered, but a destroy is still pending: the SDK is destroyed, the destroy is
                // recorded as done, and then it registers again.
                lockSdkDestroyPersister.shouldBeDestroyed() -> {
                    logger.info("${getLockType()}: SDK is not destroyed")
                    performDestroy()
                        .andThen(lockSdkDestroyPersister.markAsDestroyed())
                        .andThen(performRegistration(apiClient, appInstall))
                }
                else -> {
                    logger.info("${getLockType()}: SDK is already registered on backend")
                    Completable.complete()
                }
            }
        }

    abstract fun startSdk(): Completable
    abstract fun postRegistration(): Completable
    abstract fun isSdkStarted(): Boolean
    abstract fun performRegistration(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable
    abstract fun performDestroy(): Completable
    /**
     * A throw from this check inside the defer blocks of destroy or registerToBackendIfNeeded
     * becomes that Completable's error.
     */
    @Throws(MobileKeysException::class)
    abstract fun isRegisteredToBackend(): Boolean
    abstract fun getLockType(): AllatroLockType
}
