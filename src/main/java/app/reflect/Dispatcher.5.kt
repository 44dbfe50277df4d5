package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class Dispatcher(
    private val executor: TaskExecutor
) : ScanListener, BleScanner, ScanStateListener, SessionCallback, ReaderCallback, FragmentSender,
    ReaderConnectionListener {

    private lateinit var sessionReport: BleSessionReport

    lateinit var sessionComponent: ReaderSession2

    val isActive: Boolean
        get() = sessionComponent.baseScanner.isModeActive

    // Each outgoing fragment is recorded in the session report.
    override fun sendFragment(fragment: ByteArray) {
        sessionReport.sendingFragment(fragment)
    }

    fun startConnectionCheck() {
        executor.execute(ConnectionCheckTask(reader = this))
    }

    data class ReaderSession2(
        val probe: DeviceProbe,
        val context: Context,
        val scanSession: ScanSession,
        val mediator: OpeningTriggerMediator,
        val apduCommand: ApduCommand2,
        val configuration: ScanConfiguration,
        val baseScanner: BaseScanner,
        val gattSession: GattSession,
        val flag: Boolean = false
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReaderSession2) return false

            return probe == other.probe &&
                    context == other.context &&
                    scanSession == other.scanSession &&
                    mediator == other.mediator &&
                    apduCommand == other.apduCommand &&
                    configuration == other.configuration &&
                    baseScanner == other.baseScanner &&
                    gattSession == other.gattSession &&
                    flag == other.flag
        }

        override fun hashCode(): Int {
            var result = probe.hashCode()
            result = 31 * result + context.hashCode()
            result = 31 * result + scanSession.hashCode()
            result = 31 * result + mediator.hashCode()
            result = 31 * result + apduCommand.hashCode()
            result = 31 * result + configuration.hashCode()
            result = 31 * result + baseScanner.hashCode()
            result = 31 * result + gattSession.hashCode()
            result = 31 * result + flag.hashCode()
            return result
        }
    }
}
