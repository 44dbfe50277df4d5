/*
 * Turns the Rx scans of a wrapped key into Consumer callbacks and keeps the one live subscription
 * in scanning. Both start methods feed scan, which disposes any earlier subscription before it
 * stores the new one. stopScanning disposes the subscription and clears it, and both methods share
 * the object's lock.
 */
package com.allatro.mobilesdk.digitalkey.internal

import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.listeners.Consumer
import com.allatro.mobilesdk.digitalkey.listeners.DigitalKeyWithListeners
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Adapts a [DigitalKeyWithRx] to callbacks on the main thread. One scan runs at a time: starting
 * another, or [stopScanning], disposes the running one, which stops the lock scan.
 */
internal class DigitalKeyWithListenersImpl(private val rxKey: DigitalKeyWithRx) : DigitalKeyWithListeners {
    private var scanning: Disposable? = null

    override fun getKeyId(): String = rxKey.keyId

    override fun startScanning(onResult: Consumer<UnlockResult>, onError: Consumer<Throwable>) =
        scan(rxKey.startScanning(), onResult, onError)

    override fun startScanningAtLocation(locationName: String, onResult: Consumer<UnlockResult>, onError: Consumer<Throwable>) =
        scan(rxKey.startScanningAtLocation(locationName), onResult, onError)

    @Synchronized
    override fun stopScanning() {
        scanning?.dispose()
        scanning = null
    }

    @Synchronized
    private fun scan(results: Observable<UnlockResult>, onResult: Consumer<UnlockResult>, onError: Consumer<Throwable>) {
        // Runs under the same lock as stopScanning, which re-enters it, so a new scan never leaves
        // an older subscription still delivering callbacks.
        stopScanning()
        // Results and errors move to the main thread before the consumers run. After an error the
        // stored Disposable stays until the next start or stop.
        scanning = results
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onResult.accept(it) }, { onError.accept(it) })
    }
}
