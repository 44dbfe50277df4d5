/*
 * Specializes the scan result cache for readers. Each newly seen address becomes a ReaderCandidate
 * that holds the payload, the payload's raw value and its own signal filter from the injected
 * creator. Cached entries are turned back into Reader scan results when they are handed out.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

@Suppress("unused")
class ReaderFilter(
    scanConfiguration: ScanConfiguration,
    taskQueue: TaskQueue,
    listener: ScanListener,
    sink: ScanPolicy,
    creator: SignalFilterCreator,
) :
    ScanResultCache<Reader>(
        scanConfiguration, taskQueue, listener, sink,
    ) {

    private val signalFilterCreator: SignalFilterCreator

    init {
        this.signalFilterCreator = creator
    }

    override fun createDevice(deviceAddress: String, scanPayload: DeviceAddress): ReaderCandidate {
        return ReaderCandidate(deviceAddress, scanPayload.rawValue(), scanPayload, this.signalFilterCreator.createFilter(deviceAddress))
    }

    override fun wrapDevice(device: Reader): Reader {
        // This cast relies on every cached device coming from createDevice, which only returns
        // ReaderCandidate. Any other Reader type would throw here.
        val wrapperCandidate = device as ReaderCandidate
        return wrapperCandidate.toScanResult()
    }
}
