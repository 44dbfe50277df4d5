package app.reflect

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

// Bluetooth scanning mode: drives the reader session and the opening trigger mediator
// through its helper and forwards scan and session events to its listener.
class BluetoothModeState : ModeCallback, BleScanner, SessionCallback, ScanCycleCallback,
    ScanListener, ReaderRangeCallback, ReaderConnectionListener {
    private lateinit var sessionReport: BleSessionReport
    lateinit var helper: ReaderSession2
    private val listener: ScanListener

    fun hasEnhancedTapReader(): Boolean {
        for (reader in helper.session.readers) {
            if (reader.isEnhancedTapSupported()) {
                return true
            }
        }
        return false
    }

    override fun startScanning() {
        helper.session.startSession()
        helper.mediator.start()
        EventBus.getInstance(helper.context).post(ScanStateEvent.scanningStarted())
    }

    override fun stopScanning() {
        helper.session.stopSession()
        helper.mediator.stop()
        EventBus.getInstance(helper.context).post(ScanStateEvent.scanningStopped())
    }

    fun getMobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().getMobileKeys()
    }

    override fun onSessionStatus(scanDevice: ScanDevice, i: Int): Boolean {
        this.sessionReport.onConnect(i)
        return true
    }

    override fun onSessionEstablished(
        scanDevice: ScanDevice?,
        sessionState: SessionState
    ) {
        val deviceAddress: String? = getDeviceAddress(scanDevice)
        // Session summary text; built but not used further.
        val s: String =
            u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                "",
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa9955bf.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebc.toInt()).toChar()
            ) + deviceAddress + u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫ046B046B046Bѫ046B(
                "",
                (u3bfu3aeu3aeu3bfu3bfu3bfu3bf.Г0413Г04130413Г0413() xor 0xaa995596.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093eaa.toInt()).toChar(),
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093ebc.toInt()).toChar()
            ) + sessionState.name
        this.sessionReport.onDisconnect(sessionState)
        refreshScan()
    }

    override fun refreshReaders() {
        helper.mediator.readersInRange()
        helper.scanner.refreshReaders()
        listener.refreshReaders()
    }

    override fun onScanCycleEnded() {
    }

    override fun onReaderConnecting(i: Int) {}

    override fun notifyListener() {
        this.listener.notifyListener()
    }

    fun getKeyService(): BleSessionHandle {
        return (getMobileKeys() as EventDispatcherProvider).getSessionHandle()
    }

    fun createScanSession(
        scanConfiguration: ScanConfiguration,
        taskQueue: TaskQueue,
        signalFilterCreator: SignalFilterCreator
    ): ScanSession {
        return ScanSession(scanConfiguration, taskQueue, this, this, signalFilterCreator)
    }
}
