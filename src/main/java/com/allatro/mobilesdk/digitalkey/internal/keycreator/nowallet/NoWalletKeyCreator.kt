/*
 * Plugs a NoWalletSdkWrapper into BaseKeyCreator: key checks, downloads and scans all go to the
 * wrapper, while the initializer does nothing. NoWalletDigitalKey either scans with whatever lock
 * the wrapper picks, or with the lock whose name matches, looked up for the key's reservation
 * through KeyManager.
 */
package com.allatro.mobilesdk.digitalkey.internal.keycreator.nowallet

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.KeyCreatorApiClient
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKeyCreationInfo
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.keycreator.BaseKeyCreator
import com.allatro.mobilesdk.digitalkey.internal.keycreator.VendorSdkInitializer
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/** No vendor SDK to start or register: the key material is all the lock system needs. */
private object NoWalletSdkInitializer : VendorSdkInitializer {
    /**
     * Both steps complete at once, since there is no vendor SDK to wait on.
     */
    override fun initialize(apiClient: KeyCreatorApiClient, appInstall: AllatroAppInstall): Completable = Completable.complete()
    override fun destroy(): Completable = Completable.complete()
}

/** Makes keys of a lock system the SDK keeps the key material of; polling downloads the material. */
internal class NoWalletKeyCreator(
    private val wrapper: NoWalletSdkWrapper,
    private val lockType: AllatroLockType,
    logger: Logger
) : BaseKeyCreator<VendorSdkInitializer>(NoWalletSdkInitializer, logger) {

    /**
     * The local key is looked up by this key id together with the reservation's id.
     */
    override fun isKeyAvailableLocally(keyId: String, reservation: AllatroReservation): Single<Boolean> =
        wrapper.isThereKey(AllatroKey(keyId, reservation.id))

    /**
     * Emits false while the server is still issuing the material, so the download has to be tried
     * again later to get true.
     */
    override fun syncKeyWithBackend(keyCreationInfo: AllatroKeyCreationInfo, reservation: AllatroReservation): Single<Boolean> =
        wrapper.tryToDownloadAndSaveKey(keyCreationInfo)

    override fun getLockType(): AllatroLockType = lockType

    override fun toDigitalKey(allatroKey: AllatroKey, keyManager: KeyManager, reservation: AllatroReservation): DigitalKeyWithRx =
        NoWalletDigitalKey(allatroKey, wrapper, keyManager)

    /**
     * Destroys the no-op initializer handed to the base class, so this completes at once.
     */
    override fun destroy(): Completable = sdkInitializer.destroy()
}

/** A key whose material is on this device; at a location it opens the key's lock of that name. */
internal class NoWalletDigitalKey(
    private val allatroKey: AllatroKey,
    private val wrapper: NoWalletSdkWrapper,
    private val keyManager: KeyManager
) : DigitalKeyWithRx {
    override fun getKeyId(): String = allatroKey.keyId

    override fun startScanning(): Observable<UnlockResult> = wrapper.startScanning(allatroKey)

    /**
     * The locks come from KeyManager for the key's reservation, and the first one with exactly the
     * given name is used. When none matches, the error is emitted on the Observable rather than
     * thrown, so it reaches the subscriber's error path.
     */
    override fun startScanningAtLocation(locationName: String): Observable<UnlockResult> =
        keyManager.getLocks(allatroKey.reservationId).flatMapObservable { locks ->
            val lock = locks.firstOrNull { it.lockName == locationName }
                ?: return@flatMapObservable Observable.error<UnlockResult>(IllegalArgumentException("The key has no lock '$locationName'"))
            wrapper.startScanning(allatroKey, lock)
        }
}
