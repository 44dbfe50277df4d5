/*
 * Builds and starts one reader scanning session when run. It opens a GATT session, builds a signal
 * filter and a scanner controller from the scan configuration and the mode state's gattConfig, and
 * starts the scanner. It then stores these parts together in the mode state as a ReaderSession2.
 * Finally it attaches a looper task and reports that central mode has started, so the session is
 * already stored when those last two calls run.
 */
package app.reflect

import android.content.Context
import android.content.IntentFilter

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

@Suppress("unused")
class ScanStarter(
    val sessionManager: BluetoothModeState,
    val context: Context,
    val scanConfiguration: ScanConfiguration,
) : Runnable {

    override fun run() {
        // One probe instance is shared. Its evaluate() result goes into the GATT session, and the
        // same probe is then stored in the session.
        val deviceProbe = DeviceProbe()

        // The session covers the lock service UUIDs and uses the reader connection parameters. The
        // mode state itself is passed in alongside them.
        val openGattSession = sessionManager.gattOpener.openGattSession(
            context,
            sessionManager.gattConfig,
            scanConfiguration.lockServiceCodeUuids(),
            sessionManager,
            scanConfiguration.readerConnectionParams,
            deviceProbe.evaluate(),
        )

        // The return value is not kept. The trigger object is read again below and stored in the
        // session as the lock service manager.
        scanConfiguration.rootOpeningTrigger.create(sessionManager)

        // The filter uses the signal filter creator from the reader scanning parameters and the
        // same gattConfig as the GATT session.
        val createFilter = sessionManager.createFilter(
            scanConfiguration,
            sessionManager.gattConfig, scanConfiguration.readerScanningParams
                .signalFilterCreator,
        )

        val lockServiceManager = scanConfiguration.rootOpeningTrigger
        val apduChannel = sessionManager.apduChannel

        val apduCommand = ApduCommand2(apduChannel)

        val readerScanner = sessionManager.scannerFor.createController(
            context,
            sessionManager.gattConfig,
            sessionManager,
            scanConfiguration,
        )

        // The scanner is started before the session is built, so the stored session holds a
        // controller that is already running.
        readerScanner.start()

        // The last constructor parameter keeps its default value
        sessionManager.setSession(
            BluetoothModeState.ReaderSession2(
                deviceProbe,
                context,
                createFilter,
                lockServiceManager,
                apduCommand,
                scanConfiguration,
                readerScanner,
                openGattSession,
            ),
        )

        // The filter is built but never registered
        IntentFilter(
            StringDecoder.decode(
                "",
                (ConstantSourceC.getConstantB() xor 0x4CDEF9BF).toChar(),
                (ConstantSourceC.getConstantB() xor 0x4CDEF930).toChar(),
                (ConstantSourceC.getConstantB() xor 0x4CDEF9A3).toChar(),
            ),
        ).addAction(
            StringDecoder.decodeText(
                "",
                (ConstantSourceC.getConstantB() xor 0x4CDEF9E1).toChar(),
                (CharKeyA.getConstantC() xor 0xAA99551C.toInt()).toChar(),
            ),
        )

        // This step and the notification run only after setSession, so both happen with the new
        // session in place.
        sessionManager.handlerFor.attachLooper(sessionManager.looper.createTask())

        sessionManager.notifyCentralStarted()
    }
}
