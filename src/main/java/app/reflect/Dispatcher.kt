package app.reflect

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import kotlin.jvm.functions.Function0
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class Dispatcher(
    private val executor: SessionExecutor,
    private val scanLifecycle: ScanLifecycle,
    private val readerProvider: ModeCallback,
    private val scanOptions: ScanOptions,
    private val sessionStep: SessionStep,
    private val apduStep: ApduStep,
    currentSession: TaskScheduler.Session
) : ReaderProvider, BleScanner, ReaderOpener, MobileKeysImpl2, ScanLifecycle,
    ConnectionListener, ReaderConnectionListener {
    private var sessionReport2: BleSessionReport? = null
    lateinit var sessionComponent: ScanController
    private var lastSeenTime: Long = 0
    private var scanning: Boolean = false
    private var currentSession: TaskScheduler.Session = currentSession
    private var pendingAction: OpeningTriggerAction? = null
    private var callback: Function0<Unit>? = null
    private val logger: Logger = LoggerFactory.getLogger(Dispatcher::class.java)!!

    private fun scheduleScan() {
        requireBleSession().schedule(this)

        if (scanning) {
            stopScan()
        } else {
            startScanNow()
        }
    }

    private fun requireBleSession(): SdkStatus {
        return (getMobileKeys() as MobileKeysBase).sdkStatus

    }


    private fun shouldIgnoreReader(reader: Reader): Boolean {
        return !isReaderAccepted(reader)
    }


    companion object {
        private val tag: String =
            StringDecoder.decodeName("", (CharKeyA.constantC xor 0xaa9955dd.toInt()).toChar(), (ConstantSourceB.constantA xor 0xba093ebf.toInt()).toChar())

    }
}
