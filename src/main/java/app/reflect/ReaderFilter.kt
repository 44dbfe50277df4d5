package app.reflect

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

@Suppress("unused")
class ReaderFilter(
    readerSession: ScanConfiguration,
    gattConfig: TaskQueue,
    listener: ScanListener,
    sink: ScanPolicy,
    creator: SignalFilterCreator,
) :
    ScanResultCache<Reader>(
        readerSession, gattConfig, listener, sink,
    ) {

    private val signalFilterCreator: SignalFilterCreator

    init {
        this.signalFilterCreator = creator
    }

    override fun createDevice(s: String, address: DeviceAddress): ReaderCandidate {
        return ReaderCandidate(s, address.rawValue(), address, this.signalFilterCreator.createFilter(s))
    }

    override fun wrapDevice(device: Reader): Reader {
        val wrapperCandidate = device as ReaderCandidate
        return wrapperCandidate.toScanResult()
    }
}
