package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.LinkedList

class BluetoothModeState(
    private val mobileKeys: MobileKeys,
    private val listener: Listener
) : BleScanner, ReaderProvider, ReaderOpener,
    ScanLifecycle, ScanningModeSwitcher, ConnectionListener, ReaderConnectionListener {

    private var openingType: OpeningType? = null
    private var pendingAction: OpeningTriggerAction? = null
    private lateinit var bleSession: BleSession
    private var canceled = false
    private lateinit var sessionReport: BleSessionReport
    private lateinit var closeListener: CloseListener
    private var queue: LinkedList<OpeningTriggerAction> = LinkedList()
    private val executor: SessionExecutor = SessionExecutor()
    private var sessionId: Long = 0
    private val notifier: BleScannerNotifier = BleScannerNotifier()
    private val errorListener: BleScannerErrorListener = BleScannerErrorListener()
    lateinit var sessionComponent: ReaderSession

    override var scanningMode = ScanningMode.BACKGROUND

    override fun onEotPacket(eotPacketData: ByteArray) {
        // Handle End of Transmission packet from reader, report close
        val packet = EotPacket(eotPacketData)
        sessionReport.onEotReceived(packet)
        sessionComponent.sessionFactory().reset()
        sessionComponent.createApduCommand().execute(sessionReport, sessionId)
        sessionComponent.openingTrigger().sessionFinished(pendingAction?.readerAddress, sessionReport.openingStatus, pendingAction?.openingType())

        // Report success as a closed connection, anything else as a failure
        if (packet.status() == OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(pendingAction?.reader(), OpeningResult(packet.status(), packet.statusDetail(), pendingAction?.openingType()))
        } else {
            onReaderConnectionFailed(pendingAction?.reader(), pendingAction?.openingType(), packet.status())
        }
    }

    override fun onSessionStateChanged(reader: ReaderEvent?, newState: SessionState) {
        // Handle if session ended (disconnection, etc.) and report close
        val deviceAddress = getDeviceAddress(reader)
        // Status text for the closed session; computed but not used further
        val message = StringDecoder.decodeTwoKeys("",
            (FirstStringSeed.value() xor 0x980404fe.toInt()).toChar(),
            (SecondStringSeed.value() xor 0x4cdef9a6).toChar()) + deviceAddress +
            StringDecoder.decodeThreeKeys("",
                (FirstStringSeed.value() xor 0x9804049f.toInt()).toChar(),
                (FirstStringSeed.value() xor 0x9804042d.toInt()).toChar(),
                (ThirdStringSeed.value() xor 0xaa995510.toInt()).toChar()) + newState.name
        onReaderConnectionFailed(reader as Reader, pendingAction?.openingType(), OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        sessionReport.onDisconnect(newState)

        sessionReport.onClose(OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        sessionComponent.createApduCommand().execute(sessionReport, sessionId)
        sessionComponent.openingTrigger().sessionFinished(deviceAddress, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED, pendingAction?.openingType())
        refreshScan()
    }

    fun startScan(context: Context, scanConfiguration: ScanConfiguration) {
        executor.submit(ScanStartTask(this, context, scanConfiguration))
    }
}
