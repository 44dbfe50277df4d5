/*
 * Prepares a BleSessionController for reader scanning in one pass, using the controller's static
 * setters and getters. The order matters: the connection config is stored before the listener
 * factory reads it back, and the session is started before it is saved as the advertiser. Last,
 * connectivity and Bluetooth-state receivers are registered and kept on the controller.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class ReaderScanTask(
    val scanner: BleSessionController,
    val context: Context,
    val scanConfiguration: ScanConfiguration
) : Runnable {
    override fun run() {
        BleSessionController.getLog(scanner)

        BleSessionController.setContext(scanner, context)
        BleSessionController.setStartPending(scanner, false)
        BleSessionController.setScanConfiguration(scanner, scanConfiguration)

        // Service UUIDs come from the keys of lockServiceCodeUuids on the MobileKeysApi
        // singleton's reader connection controller, not from the scanConfiguration passed in. An
        // empty map gives an empty list.
        BleSessionController.setBleConnectionConfig(
            scanner,
            BleConnectionConfig(
                MobileKeysApi.getInstance().readerConnectionController.scanConfiguration.lockServiceCodeUuids().keys
                    .toList()
            )
        )
        // Reads back the looper thread and the connection config stored just above, so this step
        // must follow setBleConnectionConfig.
        BleSessionController.setListenerFactory(
            scanner,
            ScanListenerFactory.create(
                context,
                BleSessionController.getLooperThread(scanner),
                BleSessionController.getBleConnectionConfig(scanner),
                scanConfiguration,
                scanner
            )
        )

        // The !! throws NullPointerException if no event dispatcher provider is set, and then the
        // session and receivers below are never set up.
        BleSessionController.setApduCommand(
            scanner,
            ApduCommand2(BleSessionController.getEventDispatcherProvider(scanner)!!.sessionHandle)
        )

        BleSessionController.getSessionFactory(scanner)
            .createSession(
                BleSessionController.getLooperThread(scanner),
                context,
                scanner,
                BleSessionController.getBleConnectionConfig(scanner)
            ).let {
                it.start()
                BleSessionController.setAdvertiser(scanner, it)
            }

        // Each receiver is registered first and then stored, so the controller only ever holds
        // receivers that are already registered.
        with(ConnectivityReceiver(context, scanner)) {
            register()
            BleSessionController.setConnectivityReceiver(scanner, this)
        }

        with(BluetoothStateChangeReceiver(scanner, context)) {
            register()
            BleSessionController.setBluetoothReceiver(scanner, this)
        }
    }
}
