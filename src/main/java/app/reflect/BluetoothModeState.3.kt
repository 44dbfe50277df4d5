package app.reflect

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.SessionState

// Handles reader connection and session callbacks, forwards events to the session report,
// and queues reader connection tasks.
internal class BluetoothModeState(
    private val listener: ScanPolicy,
    private val state: TaskScheduler
) : ModeCallback, BleScanner, ScanListener, ReaderEventListener, ScanPolicy, SessionCallback, ReaderConnectionListener {

    private lateinit var sessionReport: BleSessionReport
    lateinit var helper: ReaderSession2

    override fun onReaderUpdated(reader: ReaderEvent) {
        publishEvent(ReaderVisibilityEvent.readerUpdated(reader as Reader))
    }

    override fun onReaderAppeared(reader: ReaderEvent) {
        publishEvent(ReaderVisibilityEvent.readerAppeared(reader as Reader))
    }

    override fun onFragmentReceived(data: ByteArray) {
        sessionReport.fragmentReceived(data)
    }

    override fun onSessionStateChanged(state: SessionState) {
        if (state == SessionState.CLOSED) {
            sessionReport.onClose()
        } else {
            // Log the state name with its first letter capitalised and the rest lower case.
            sessionReport.logEvent(
                String.format(
                    StringDecoder.decode(
                        "",
                        (SaltMask.value() xor 0x980404b4.toInt()).toChar(),
                        (CharMask.value() xor 0xba093ed6.toInt()).toChar(),
                        (SaltMask.value() xor 0x980404cb.toInt()).toChar()
                    ),
                    state.name.substring(0, 1).toUpperCase() + state.name.toLowerCase().substring(1).replace(
                        StringDecoder.decode(
                            "",
                            (SaltMask.value() xor 0x980404e3.toInt()).toChar(),
                            (KeyMask.value() xor 0x4cdef92f).toChar(),
                            (0x4cdef9a7 xor KeyMask.value()).toChar()
                        ),
                        StringDecoder.decode(
                            "",
                            (KeyMask.value() xor 0x4cdef97e).toChar(),
                            (CharMask.value() xor 0xba093ed4.toInt()).toChar(),
                            (TextMask.value() xor 0xaa995512.toInt()).toChar()
                        )
                    )
                )
            )
        }
    }

    override fun onScanPolicyChanged() {
        listener.onScanPolicyChanged()
    }

    fun connectReader(block: () -> Unit) {
        // Suspend the current reader provider when the scheduler is not running.
        if (!state.isRunning()) {
            if (::helper.isInitialized) {
                helper.readerProvider().setSuspended(true)
            }
        }
        state.post(ReaderConnectTask(this, block))
    }

    fun updateLastSeen() {
        state.post(LastSeenUpdateTask(this))
    }

    override fun getReaderConnectionListener(): BluetoothModeState {
        return this
    }

}
