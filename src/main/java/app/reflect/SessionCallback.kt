package app.reflect

import android.bluetooth.BluetoothGatt

/** Told when a GATT step of a session fails. */
interface SessionCallback {
    /**
     * Receives the GATT connection and the failure when a session's GATT step fails.
     */
    fun onError(gatt: BluetoothGatt, error: GattException)
}
