/*
 * Runs a Bluetooth LE scan filtered on the configuration's lock service UUIDs and passes each
 * result, with a signal level added to its RSSI, to the inherited dispatchMode. Lifecycle calls
 * set the foreground flag and restart a running scan, while onStop and onDestroy end it. The
 * stored ScanCallbackImpl doubles as the is-scanning flag. Single and batched results are turned
 * into pooled buffers on the handler's task queue and recycled after dispatch. startScan skips a
 * restart when a scan already runs with the same resolved mode.
 */
package app.reflect

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanMode

import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

import org.slf4j.LoggerFactory

open class ScanEntry(context: Context, taskQueue: TaskQueue, controller: ModeCallback, scanConfiguration: ScanConfiguration) : ScanController(context, taskQueue, controller, scanConfiguration), app.reflect.ScanLifecycle {

    /**
     * Non-null exactly while a scan started here is running; stopScan needs this same instance to
     * stop it.
     */
    private var scanCallback: ScanCallback? = null

    /**
     * Set by onResume and onPause; resolveMode reads it to choose between the two power-saving
     * modes.
     */
    var foreground: Boolean = false
        private set

    // Scan mode of the running scan, used to skip restarting with the same mode
    var appliedMode = 0
        private set

    // Performance maps to mode 2; power saving maps to mode 1 in the foreground and 0 otherwise.
    private fun resolveMode(foreground: Boolean): Int {
        // A ScanMode outside the two cases below ends in UnsupportedOperationException, which
        // startScan catches and turns into false.
        val mode = config.scanMode
        when (mode) {
            ScanMode.OPTIMIZE_PERFORMANCE -> return 2
            ScanMode.OPTIMIZE_POWER_CONSUMPTION -> return if (foreground) 1 else 0
            else -> {}
        }
        throw UnsupportedOperationException(
            StringDecoder.decode(
                "",
                (CharSeedSource.current() xor 0x4cdef979).toChar(),
                (CharMaskSource.current() xor 0x980404c5.toInt()).toChar(),
                (CharMaskSource.current() xor 0x980404cf.toInt()).toChar()
            )
        )
    }

    /**
     * The adapter returns a null scanner when Bluetooth is off, so every caller checks for null.
     */
    private fun leScanner(): BluetoothLeScanner? {
        val adapter: BluetoothAdapter = bluetoothAdapter
        return adapter.bluetoothLeScanner
    }

    /**
     * True only when BLE is on and no scan is running, so an active scan is not reported as ready.
     */
    override fun isReady(): Boolean {
        return isBleEnabled && !isScanning()
    }

    override fun onResume() {
        // With power saving, the resolved mode changes from 0 to 1, so a running scan is restarted
        // to apply it.
        foreground = true
        updateScanState()
    }

    override fun onPause() {
        foreground = false
        updateScanState()
    }

    override fun onStart() {}

    override fun onCreate() {}

    override fun onStop() {
        stopScan()
    }

    override fun onDestroy() {
        stopScan()
    }

    /**
     * Clears the callback even when no scanner is available, so isScanning turns false, and it
     * returns true on every path.
     */
    override fun stopScan(): Boolean {
        val cb = scanCallback
        if (cb != null) {
            val scanner = leScanner()
            if (scanner != null) {
                scanner.stopScan(cb)
            }
            scanCallback = null
        }
        return true
    }

    inner class ScanCallbackImpl : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // The work is posted to the handler instead of running on the Bluetooth callback
            // thread.
            handler.postTask(object : Runnable {
                override fun run() {
                    try {
                        // For example, RSSI -50 gives level 7 from the -52 key, so the dispatched
                        // RSSI is -43. The timestamp goes from nanoseconds to milliseconds.
                        val extra = levelFor(result.rssi)
                        val device: BluetoothDevice = result.device
                        val address = device.address
                        val adjustedRssi = result.rssi + extra
                        val pdu = result.scanRecord!!
                        val entry = PooledBuffer.obtain(address, adjustedRssi, pdu.bytes, result.timestampNanos / 1_000_000)
                        dispatchResult(this@ScanEntry, entry)
                        // The buffer comes from a pool, so it is released once dispatchResult
                        // returns.
                        entry.recycle()
                    } catch (e: SecurityException) {
                        // result is dropped when Bluetooth access is denied
                    }
                }
            })
        }

        override fun onBatchScanResults(results: List<ScanResult>) {
            // Ascending order posts the weakest result first and the strongest last.
            Collections.sort(results, rssiOrder)
            for (result in results) {
                handler.postTask(object : Runnable {
                    override fun run() {
                        try {
                            val extra = levelFor(result.rssi)
                            val device: BluetoothDevice = result.device
                            val address = device.address
                            val adjustedRssi = result.rssi + extra
                            val pdu = result.scanRecord!!
                            val entry = PooledBuffer.obtain(address, adjustedRssi, pdu.bytes, result.timestampNanos / 1_000_000)
                            dispatchResult(this@ScanEntry, entry)
                            entry.recycle()
                        } catch (e: SecurityException) {
                            // result is dropped when Bluetooth access is denied
                        }
                    }
                })
            }
        }

        override fun onScanFailed(errorCode: Int) {
            // Restarts only if a scan is still recorded as running; otherwise nothing happens.
            updateScanState()
        }
    }

    /** Whether a scan runs. */
    fun isScanning(): Boolean = scanCallback != null

    // A running scan restarts so that a new foreground state or a failure takes effect.
    private fun updateScanState() {
        if (isScanning()) restartScan()
    }

    open fun restartScan() {
        // Stopping first clears scanCallback, so startScan cannot skip because the mode is
        // unchanged.
        stopScan()
        startScan()
    }

    open fun settingsBuilder(mode: Int): ScanSettings.Builder {
        return ScanSettings.Builder()
            .setScanMode(mode)
            .setReportDelay(0L)
    }

    override fun startScan(): Boolean {
        return try {
            val mode = resolveMode(foreground)
            if (isScanning() && mode == appliedMode) {
                return false
            }
            val scanner = leScanner()
            if (scanner != null) {
                // One filter is built for each value in this map; an empty map gives an empty
                // filter list.
                val codes = config.lockServiceCodeUuids()
                var builder = config.scanFilterBuilder()
                if (builder == null) {
                    builder = ScanFilter.Builder()
                }
                val filters = codes.values.map { filterFrame ->
                    builder.setServiceUuid(ParcelUuid(filterFrame.serviceUuid)).build()
                }
                val scanSettings = config.scanSettings()
                // Settings from the configuration take priority, and then the resolved mode is not
                // applied.
                val finalScanSettings = scanSettings ?: settingsBuilder(mode).build()
                val callback = ScanCallbackImpl()
                scanner.startScan(filters, finalScanSettings, callback)
                // The callback and mode are recorded only after startScan returns without
                // throwing.
                scanCallback = callback
                appliedMode = mode
                true
            } else {
                false
            }
        } catch (e: SecurityException) {
            false
        } catch (e: Exception) {
            false
        }
    }

    companion object {
        private val log = LoggerFactory.getLogger(ScanEntry::class.java)

        // RSSI thresholds mapped to a signal level that is added to the reported RSSI
        private val rssiLevels: TreeMap<Int, Int> = TreeMap<Int, Int>().also {
            it[-43] = 10
            it[-46] = 9
            it[-49] = 8
            it[-52] = 7
            it[-55] = 6
            it[-58] = 5
            it[-61] = 4
            it[-64] = 3
            it[-67] = 2
            it[-70] = 1
            it[Int.MIN_VALUE] = 0
        }

        fun levelFor(rssi: Int): Int {
            // lowerEntry needs a strictly smaller key, so -43 gets 9 and -42 gets 10;
            // Int.MIN_VALUE itself finds no entry and falls back to 0.
            return rssiLevels.lowerEntry(rssi)?.value ?: 0
        }

        // Orders scan results by ascending RSSI
        private object RssiComparator : Comparator<ScanResult> {
            override fun compare(a: ScanResult, b: ScanResult): Int {
                // RSSI values are small negatives, so subtracting them gives the sign of the
                // comparison.
                return a.rssi - b.rssi
            }
        }

        private val rssiOrder: Comparator<ScanResult> = RssiComparator

        fun dispatchResult(scanner: ScanEntry, entry: PooledBuffer) {
            scanner.dispatchMode(entry)
        }
    }
}
