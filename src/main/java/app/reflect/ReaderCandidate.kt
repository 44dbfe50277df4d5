/*
 * Extends the SDK Reader with toScanResult. toScanResult builds a new ScanResult2 from the
 * reader's current RSSI, raw RSSI, last scan time, address, name, reader info, movement and scan
 * history.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.filter.SignalFilter

/** A reader as the scan cache keeps it; [toScanResult] is the snapshot handed to listeners and callers. */
class ReaderCandidate(address: String, name: String?, readerInfo: DeviceAddress, filter: SignalFilter) :
    Reader(address, name, readerInfo, filter) {

    fun toScanResult(): ScanResult2 =
        ScanResult2(rssi(), rawRssi(), lastScanTimeStamp(), address(), name, readerInfo, movement, scanHistory())
}
