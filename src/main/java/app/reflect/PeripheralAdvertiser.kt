/*
 * Starts connectable BLE advertising of the scan configuration's lock service UUIDs and tracks its
 * state in two volatile flags. starting is set while a start request is outstanding, and
 * advertising once the system confirmed the start. halt clears both and stops the advertiser.
 * cancel and stop report to the listener only when advertising had been confirmed. Every listener
 * call is posted to queue rather than made on the caller's or the system callback's thread.
 */
package app.reflect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/**
 * Advertises the phone as a peripheral (the lock service codes of the scan configuration) so that readers connect to
 * its GATT server: [startAdvertising] starts, [cancel] pauses until the next [startAdvertising], [stop] ends it. [listener] hears each
 * change on [queue].
 */
@SuppressLint("MissingPermission")
class PeripheralAdvertiser(
    private val context: Context,
    private val queue: TaskQueue,
    private val scanConfiguration: ScanConfiguration,
    private val listener: Listener
) {
    /** Told when advertising starts (and readers may connect), fails, pauses or ends. */
    interface Listener {
        fun onScanStarted()

        fun onScanStopped()

        fun onScanCompleted()

        fun onScanReset()

        fun onReaderReady()
    }

    @Volatile
    private var advertising = false

    @Volatile
    private var starting = false

    /**
     * When cancel or stop came during a pending start, halt has already cleared starting. The late
     * success then stops the advertising instead of reporting it.
     */
    private val callback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            if (!starting) {
                advertiser()?.stopAdvertising(this)
                return
            }
            starting = false
            advertising = true
            queue.postTask {
                listener.onScanStarted()
                listener.onReaderReady()
            }
        }

        override fun onStartFailure(errorCode: Int) {
            starting = false
            advertising = false
            queue.postTask { listener.onScanStopped() }
        }
    }

    private fun advertiser() = context.getSystemService(BluetoothManager::class.java)?.adapter?.bluetoothLeAdvertiser

    fun startAdvertising() {
        val data = AdvertiseData.Builder()
        scanConfiguration.lockServiceCodeUuids().values.forEach { data.addServiceUuid(ParcelUuid(it.serviceUuid)) }
        val settings = AdvertiseSettings.Builder().setConnectable(true).build()
        val advertiser = advertiser()
        if (advertiser == null) {
            // With no Bluetooth manager, adapter or advertiser, the failure path runs directly, so
            // the listener hears onScanStopped.
            callback.onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED)
        } else {
            // Set before the request so that a success arriving at once finds it true.
            starting = true
            advertiser.startAdvertising(settings, data.build(), callback)
        }
    }

    fun cancel() {
        if (halt()) queue.postTask { listener.onScanReset() }
    }

    fun stop() {
        if (halt()) queue.postTask { listener.onScanCompleted() }
    }

    fun stopScanning() = stop()

    /**
     * Also true while a start is still pending, since only advertising is checked.
     */
    fun isIdle(): Boolean = !advertising

    private fun halt(): Boolean {
        val wasAdvertising = advertising
        // Nothing running or pending: no system call and no listener report.
        if (!wasAdvertising && !starting) return false
        starting = false
        advertising = false
        advertiser()?.stopAdvertising(callback)
        // A halt during a pending start returns false, so no listener event follows. The pending
        // success later stops advertising itself.
        return wasAdvertising
    }
}
