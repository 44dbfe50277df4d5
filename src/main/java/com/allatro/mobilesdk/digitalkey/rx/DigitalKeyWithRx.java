/*
 * Reactive counterpart of the callback key: each scan is a stream of unlock results, and there is
 * no stopScanning method.
 */
package com.allatro.mobilesdk.digitalkey.rx;

import com.allatro.mobilesdk.digitalkey.UnlockResult;

import io.reactivex.Observable;

/** A room key on this device; scanning tries to open the nearby lock. */
public interface DigitalKeyWithRx {
	String getKeyId();

	Observable<UnlockResult> startScanning();

	Observable<UnlockResult> startScanningAtLocation(String locationName);
}
