package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class ReaderScanTask(
    val scanner: PeripheralHandler,
    val context: Context,
    val scanConfiguration: ScanConfiguration
) : Runnable {
    override fun run() {
        PeripheralHandler.getLog(scanner)

        PeripheralHandler.setTimeoutCheck(scanner, context)
        PeripheralHandler.setScanning(scanner, false)
        PeripheralHandler.setScanConfiguration(scanner, scanConfiguration)

        PeripheralHandler.setReaderStore(
            scanner,
            ReaderStore(
                MobileKeysApi.getInstance().readerConnectionController.scanConfiguration.lockServiceCodeUuids().keys
                    .toList()
            )
        )
        PeripheralHandler.setListenerFactory(
            scanner,
            ScanListenerFactory.create(
                context,
                PeripheralHandler.getKeysProvider(scanner),
                PeripheralHandler.getReaderStore(scanner),
                scanConfiguration,
                scanner
            )
        )

        PeripheralHandler.setConnectionHandleRaw(
            scanner,
            ApduCommand2(PeripheralHandler.getKeysBle(scanner)!!.sessionHandle)
        )

        PeripheralHandler.getSessionFactory(scanner)
            .createSession(
                PeripheralHandler.getKeysProvider(scanner),
                context,
                scanner,
                PeripheralHandler.getReaderStore(scanner)
            ).let {
                it.start()
                PeripheralHandler.setAdvertiser(scanner, it)
            }

        with(ConnectivityReceiver(context, scanner)) {
            register()
            PeripheralHandler.setConnectionHandle(scanner, this)
        }

        with(BluetoothStateChangeReceiver(scanner, context)) {
            register()
            PeripheralHandler.requireBleKeys(scanner, this)
        }
    }
}
