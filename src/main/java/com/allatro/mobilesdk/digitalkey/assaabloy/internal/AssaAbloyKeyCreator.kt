/*
 * Supplies the base key creator with vendor-backed keys and decides whether a key exists by asking
 * the vendor SDK. A key counts as present only if the vendor's key list has an entry that matches
 * aahKeyFilter for its id. A sync first refreshes the endpoint through the initializer and then
 * runs the same check, so it reports true only once the vendor SDK holds the key.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

internal class AssaAbloyKeyCreator(
    sdkInitializer: AssaAbloySdkInitializer,
    private val openingTrigger: CustomOpeningTrigger,
    private val mobileKeysApi: MobileKeysApiWrapper,
    logger: Logger,
    ioScheduler: Scheduler = Schedulers.io(),
    timerScheduler: Scheduler = Schedulers.computation()
) : BaseKeyCreator<AssaAbloySdkInitializer>(sdkInitializer, logger, ioScheduler, timerScheduler) {

    /**
     * Every key built here shares this creator's scanner wrapper and opening trigger, and the
     * reservation is not used.
     */
    override fun toDigitalKey(allatroKey: AllatroKey, keyManager: KeyManager, reservation: AllatroReservation): DigitalKeyWithRx =
        AssaAbloyDigitalKey(allatroKey, keyManager, mobileKeysApi, openingTrigger, logger)

    override fun getLockType() = AllatroLockType.ASSA_ABLOY

    /**
     * The reservation is ignored: local availability depends only on the vendor's key list.
     */
    override fun isKeyAvailableLocally(
        keyId: String,
        reservation: AllatroReservation
    ): Single<Boolean> = isKeyAvailableInVendorSdk(keyId)

    /**
     * andThen runs the key check only after updateEndpoint completes. If the update fails, the
     * Single fails and no check is made.
     */
    override fun syncKeyWithBackend(
        keyCreationInfo: AllatroKeyCreationInfo,
        reservation: AllatroReservation
    ): Single<Boolean> = sdkInitializer.updateEndpoint()
        .andThen(isKeyAvailableInVendorSdk(keyCreationInfo.keyId))

    /**
     * fromCallable defers the listing until subscription, so each subscriber reads a fresh list.
     * An exception thrown while listing becomes an error of the Single rather than false.
     */
    private fun isKeyAvailableInVendorSdk(keyId: String): Single<Boolean> =
        Single.fromCallable {
            logger.info("List all AssaAbloy keys")
            mobileKeysApi.getMobileKeys().listMobileKeys()
        }
            .doOnSuccess { keys ->
                logger.info("List of AssaAbloy keys: '[${keys.joinToString { "label: ${it.label}, ${it.identifier}" }}]'")
            }
            .map { keys -> keys.any(aahKeyFilter(keyId)) }

    /**
     * Teardown is handed entirely to the initializer; this creator holds nothing else to release.
     */
    override fun destroy(): Completable {
        return sdkInitializer.destroy()
    }

}
