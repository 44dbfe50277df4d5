/*
 * Feeds BLE scan results into ReaderFilter and checks which listener and policy callbacks fire and
 * what the listed reader reports. Each advertisement is built with the manufacturer id from the
 * scan configuration's default vendor data. Only results carrying that data parse as readers with
 * openings. Both callback objects append to one list, so its order shows that the policy callbacks
 * come before the listener's found or updated call for the same result.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scan results reach the reader list through the scan cache, which reads each reader's advertisement. */
@RunWith(RobolectricTestRunner::class)
class ScanCacheTest {
    private val config = ScanConfiguration.Builder(arrayOf<OpeningTrigger>(), 1).build()
    private val events = mutableListOf<String>()

    private val listener = object : ScanListener {
        override fun onDeviceFound(scanDevice: ScanDevice) { events += "found " + scanDevice.name }
        override fun onDeviceLost(scanDevice: ScanDevice) { events += "lost " + scanDevice.name }
        override fun onDeviceUpdated(scanDevice: ScanDevice) { events += "updated " + scanDevice.name }
    }
    private val policy = object : ScanPolicy {
        override fun onFirstDevice() { events += "first" }
        override fun onDevicesPresent() { events += "present" }
        override fun onNoDevices() { events += "none" }
        override fun onAllDevicesExpired() { events += "expired" }
        override fun onNoReadersInRange() {}
        override fun onScanPolicyChanged() {}
    }
    /**
     * Runs on its own looper thread, with a signal filter built from the same configuration.
     */
    private val cache = ReaderFilter(config, LooperThread.startLooper("scan-test"), listener, policy,
        config.readerScanningParams.signalFilterCreator)

    // AD structures: complete local name, then the vendor's manufacturer data (when given).
    private fun advertisement(name: String, vendorData: ByteArray?): ByteArray {
        val vendor = config.readerScanningParams.defaultAdvertisementVendorData()
        // Each AD structure starts with a length that also counts its type byte: the name "Door 1"
        // gives length 7 and type 09.
        var record = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        if (vendorData != null) {
            // The manufacturer data length covers type FF, the two-byte vendor id in little-endian
            // order and the payload, so 7 payload bytes give 10.
            record += byteArrayOf((vendorData.size + 3).toByte(), 0xff.toByte(), vendor.toByte(), (vendor shr 8).toByte()) + vendorData
        }
        return record
    }

    @Test
    fun aReaderAdvertisingItsOpeningsIsListedAndPresent() {
        // version 1, proximity at -60 dBm or stronger, flags: enhanced tap, openings: proximity
        val data = byteArrayOf(1, -60, -70, -80, -90, 2, (1 shl OpeningType.PROXIMITY.ordinal).toByte())
        // Two results from one address, with timestamps 1000 then 1200: the first adds the reader
        // and the second updates it.
        cache.upsertDevice(PooledBuffer.obtain("00:11:22:33:44:55", -50, advertisement("Door 1", data), 1000L))
        cache.upsertDevice(PooledBuffer.obtain("00:11:22:33:44:55", -52, advertisement("Door 1", data), 1200L))

        // A reader's first sighting gives first, present and found, and the repeat gives present
        // and updated.
        assertEquals(listOf("first", "present", "found Door 1", "present", "updated Door 1"), events)
        val reader = cache.deviceList.single()
        assertEquals("00:11:22:33:44:55", reader.address())
        assertTrue(reader.isEnhancedTapSupported)
        assertTrue(reader.readerSupportsOpeningType(OpeningType.PROXIMITY))
        assertFalse(reader.readerSupportsOpeningType(OpeningType.MOTION))
        // The update keeps the newer timestamp.
        assertEquals(1200L, reader.lastScanTimeStamp())
    }

    @Test
    fun aDeviceWithoutTheVendorsDataOffersNoOpening() {
        cache.upsertDevice(PooledBuffer.obtain("66:77:88:99:AA:BB", -50, advertisement("Speaker", null), 1000L))

        // The policy reports none rather than present, yet the listener still reports the device
        // as found and it stays in the list.
        assertEquals(listOf("first", "none", "found Speaker"), events)
        assertFalse(cache.deviceList.single().readerSupportsOpeningType(OpeningType.PROXIMITY))
    }
}
