/*
 * Wraps a stored key as an Rx digital key whose unlock attempts come from the vendor BLE scanner.
 * A scan looks up the stored key by reservation, starts scanning for it when the opening trigger's
 * status stream is subscribed, and maps each status to an unlock result. The scanner is stopped
 * when the stream ends, fails or is disposed.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.persistence.KeyManager
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.NoSuchElementException

internal class AssaAbloyDigitalKey(
    private val allatroKey: AllatroKey,
    private val keyManager: KeyManager,
    private val mobileKeysApi: MobileKeysApiWrapper,
    private val openingTrigger: CustomOpeningTrigger,
    private val logger: Logger,
) : DigitalKeyWithRx {

    override fun getKeyId() = allatroKey.keyId

    override fun startScanning(): Observable<UnlockResult> {
        // Scanning uses the id of the key found by reservation, not allatroKey.keyId. Only a
        // NoSuchElementException from the lookup becomes UNLOCK_FAIL_KEY_REVOKED; any other error
        // is rethrown downstream. doFinally runs stopScanning in every case, including after the
        // revoked result.
        return keyManager.getKey(allatroKey.reservationId).toSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapObservable { key -> proceedScanning(key.keyId) }
            .doOnNext { result -> logger.info("AssaAbloy key opening status: '$result'") }
            .onErrorResumeNext { error: Throwable ->
                when (error) {
                    is NoSuchElementException -> Observable.just(UnlockResult.UNLOCK_FAIL_KEY_REVOKED)
                    else -> throw error
                }
            }
            .doFinally { mobileKeysApi.stopScanning() }
    }

    // The engine scans for every reader its key opens, so a location narrows nothing.
    override fun startScanningAtLocation(locationName: String): Observable<UnlockResult> = startScanning()

    private fun proceedScanning(keyId: String): Observable<UnlockResult> {
        // The scanner starts only when something subscribes to the status stream, and the stream
        // ends only if currentStatus ends.
        return openingTrigger.currentStatus
            .doOnSubscribe { mobileKeysApi.startScanning(keyId) }
            .map { openingStatus ->
                when (openingStatus) {
                    // Every status other than SUCCESS becomes the same UNLOCK_FAIL, so the
                    // specific failure reason is not passed on.
                    OpeningStatus.SUCCESS -> UnlockResult.UNLOCK_SUCCESS
                    else -> UnlockResult.UNLOCK_FAIL
                }
            }
    }

}
