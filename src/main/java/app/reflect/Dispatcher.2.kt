package app.reflect

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

/*
 * Opening-trigger handling, reader connection flow and event posting of the Dispatcher class.
 * The remaining members are declared elsewhere in the class.
 * Members used here and declared elsewhere:
 *   private fun shouldIgnoreReader(reader: Reader): Boolean
 *   private fun requireBleSession(): SdkStatus
 *   fun getScanConfiguration(): ScanConfiguration
 *   override fun onReaderConnectionFailed(reader: Reader, type: OpeningType, status: OpeningStatus)
 *   override fun onReaderConnectionOpened(reader: Reader, type: OpeningType)
 *   fun releaseSession()
 *   class ScanController, providing
 *     fun gattSession(): GattSession
 *     fun apduCommand(): ApduCommand2
 *     fun context(): Context
 *     fun scanConfig(): ScanConfiguration
 *     fun scanner(): BaseScanner
 */
class Dispatcher(
    private val executor: SessionExecutor,
    private val sessionStarter: SessionStarter,
    private val scanFilter: ApduStep,
) : ReaderEvent, BleScanner, ConnectionOptions, MobileKeysImpl2, ScanLifecycle, ConnectionListener, ReaderConnectionListener {
    private var sessionReport: BleSessionReport? = null
    private var pendingAction: OpeningTriggerAction? = null
    lateinit var controller: ScanController

    private fun processOpeningTrigger(action: OpeningTriggerAction) {
        // Description of the trigger; the built text is not used further.
        StringBuilder(
            StringDecoder.decodeNameWide(
                "",
                (KeySeed.seed() xor 0x9804045e.toInt()).toChar(),
                (KeyMask.mask() xor 0xaa99556d.toInt()).toChar(),
                (KeyBase.base() xor 0xba093eba.toInt()).toChar()
            )
        ).append(
                action.action()
            ).append(
                StringDecoder.decodeNameWide(
                    "",
                    (KeyShift.shift() xor 0x4cdef9e5).toChar(),
                    (KeyBase.base() xor 0xba093e21.toInt()).toChar(),
                    (KeyBase.base() xor 0xba093ebc.toInt()).toChar()
                )
            ).append(
                action.openingType()
            ).toString()
        if (!requireBleSession().tryAcquire(this)) {
            onReaderConnectionFailed(
                reader = action.reader(),
                type = action.openingType(),
                status = OpeningStatus.BUSY,
            )
            return
        }
        val reader = action.reader()
        if (!shouldIgnoreReader(action.reader())) {
            requireBleSession().scheduleRelease(this)
            return
        }
        if (controller.scanConfig().connectingToReaderStopsScanning()) {
            controller.scanner().stopScanning()
        }
        this.sessionReport = BleSessionReport(action)
        val session = sessionStarter.startSession(
            getScanConfiguration().getReaderConnectionParams(),
            this,
            executor,
            scanFilter,
        )
        if (!controller.gattSession().openConnection(reader, session)) {
            releaseSession()
            requireBleSession().scheduleRelease(this)
            return
        }
        this.pendingAction = action
        controller.apduCommand().notifyConnected()
        onReaderConnectionOpened(
            reader = reader,
            type = action.openingType(),
        )
    }

    private fun hasActiveReader(
        reader: Reader,
    ): Boolean {
        val device = controller.gattSession().connectedDevice()
        return (device as? Reader) != null
            && controller.gattSession().isConnected()
    }

    private fun postEvent(
        component: Any,
    ) {
        EventHub.getInstance(
            controller.context()
        ).post(
            component
        )
    }
}
