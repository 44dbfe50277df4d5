/*
 * Callback flavour of a room key: scan results go to onResult and failures to onError, and the
 * location variant also takes a location name.
 */
package com.allatro.mobilesdk.digitalkey.listeners;

import com.allatro.mobilesdk.digitalkey.UnlockResult;

/**
 * A room key on this device, with callbacks on the main thread. Scanning goes on, reporting each
 * attempt to open the nearby lock, until {@link #stopScanning()} is called.
 */
public interface DigitalKeyWithListeners {
	String getKeyId();

	void startScanning(Consumer<UnlockResult> onResult, Consumer<Throwable> onError);

	void startScanningAtLocation(String locationName, Consumer<UnlockResult> onResult, Consumer<Throwable> onError);

	void stopScanning();
}
