package app.reflect

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.Collections
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Base class for caching and managing scanned BLE devices.
 * Maintains a thread-safe map of discovered devices, implements device lifecycle
 * (discovery, updates, expiration), and handles cleanup tasks to remove stale devices.
 *
 * @param T The type of scan device this cache manages
 * @property config BLE reader configuration providing timeouts and filters
 * @param taskQueue Queue that runs the cleanup task
 * @property listener Callback for device discovery events
 * @property progressTracker Policy notified when devices appear, remain present or disappear
 */
abstract class ScanResultCache<T : ScanDevice>(
    private val config: ScanConfiguration,
    taskQueue: TaskQueue,
    private val listener: ScanListener,
    private val progressTracker: ScanPolicy
) {
    private val logger: Logger = LoggerFactory.getLogger(ScanResultCache::class.java)

    // Thread-safe map of device addresses to scan devices
    private val devices = Collections.synchronizedMap(LinkedHashMap<String, T>())

    // Wrapper over the device map that triggers removal of expired devices
    private val store = ExpiringPeripherals(devices) { now -> removeExpired(now) }
    private val cleaner = DelayedTask2(taskQueue, store, config.readerScanningParams.scanCleanupInterval())
    private val filter = AdvertisementData(config.readerScanningParams.defaultAdvertisementVendorData())
    private var deviceCount = 0

    private val sortedDevices: List<T>
        get() = this.devices.values.sortedWith(DeviceComparator()) // Returns all cached devices

    // All cached devices, sorted
    val deviceList: List<T>
        get() = this.sortedDevices

    abstract fun wrapDevice(device: T): T

    open fun clearDevices() {
        this.devices.clear() // Clear all cached devices
        this.deviceCount = 0 // Reset the flagged device count
    }

    /**
     * Add or update a device in the cache.
     * @return the wrapped device
     */
    fun upsertDevice(entry: PooledBuffer): T {
        val isFirstObject = this.devices.isEmpty()
        val deviceAddress: String = entry.address
        val scanPayload: DeviceAddress = filter.deviceAddressFor(entry.data)
        var discoveredDevice = this.devices[deviceAddress]
        val isNewDevice = discoveredDevice == null

        if (discoveredDevice == null) {
            discoveredDevice = createDevice(deviceAddress, scanPayload)
            if (discoveredDevice.readerInfo.payload().hasFlag()) {
                deviceCount++
            }
            this.devices[deviceAddress] = discoveredDevice
        } else {
            val wasFlagged = discoveredDevice.readerInfo.payload().hasFlag()
            val isFlagged = scanPayload.payload().hasFlag()
            if (wasFlagged != isFlagged) {
                if (isFlagged) {
                    deviceCount++
                } else if (wasFlagged) {
                    deviceCount--
                }
            }
        }
        discoveredDevice.initialize(entry, scanPayload, config.rssiSensitivity())

        if (isFirstObject) {
            this.progressTracker.onFirstDevice()
        }
        if (deviceCount > 0)
            this.progressTracker.onDevicesPresent()
        else this.progressTracker.onNoDevices()

        val wrappedDevice = wrapDevice(discoveredDevice)

        if (isNewDevice) {
            listener.onDeviceFound(wrappedDevice)
        } else {
            listener.onDeviceUpdated(wrappedDevice)
        }
        return wrappedDevice
    }

    abstract fun createDevice(
        deviceAddress: String,
        scanPayload: DeviceAddress
    ): T

    /**
     * Find device by Bluetooth MAC address.
     */
    fun findDeviceByAddress(targetAddress: String): T? {
        return this.devices.values.firstOrNull {
            it.address().equals(targetAddress, ignoreCase = true)
        }
    }

    /**
     * Cancel the pending expiration check and schedule it again.
     */
    open fun stop() {
        this.cleaner.cancel()
        startCleanup()
    }

    /** Stops the pending expiration check. */
    fun cancel() {
        this.cleaner.cancel()
    }

    /** Drops the readers not seen for the scan timeout. */
    fun refreshReaders() {
        removeExpired(System.currentTimeMillis())
    }

    private fun startCleanup() {
        cleaner.reschedule()
    }

    /**
     * Remove devices that haven't been seen recently.
     */
    fun removeExpired(now: Long) {
        val wasEmpty: Boolean = this.devices.isEmpty()
        val expirationCutoff = now - this.config.readerScanningParams.scanTimeout()
        this.devices.entries.removeAll { entry ->
            val discovered = entry.value
            val expired = (expirationCutoff > discovered.signalFilter.lastTimestamp())
            if (expired) {
                val flagged = discovered.readerInfo.payload().hasFlag()
                if (flagged) {
                    deviceCount--
                    if (deviceCount < 1) {
                        this@ScanResultCache.progressTracker.onNoDevices()
                    }
                }
                this@ScanResultCache.listener.onDeviceLost(wrapDevice(discovered))
            }
            expired
        }
        if (this.devices.isEmpty() && !wasEmpty) {
            this.progressTracker.onAllDevicesExpired()
        }
    }

    /**
     * Pause cleanup.
     */
    open fun pauseCleanup() {
        this.cleaner.cancel()
    }
}
