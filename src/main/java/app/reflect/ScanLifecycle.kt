/*
 * Every method has an empty default body, so an implementer overrides only the events it needs and
 * the rest do nothing.
 */
package app.reflect

/**
 * A scanner's life with its host: created, started, in the foreground (resumed) or not (paused); the BLE manager also
 * hears the connection, NFC and Bluetooth state and its central role starting and peripheral role stopping.
 */
interface ScanLifecycle {
    fun onCreate() {}

    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onConnectionStateChanged() {}

    fun onNfcDisabled() {}

    fun onBluetoothReady() {}

    fun onCentralStarted() {}

    fun onPeripheralStopped() {}
}
