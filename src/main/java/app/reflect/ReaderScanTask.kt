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

        BleSessionController.setTimeoutCheck(scanner, context)
        BleSessionController.setScanning(scanner, false)
        BleSessionController.setScanConfiguration(scanner, scanConfiguration)

        BleSessionController.setReaderStore(
            scanner,
            BleConnectionConfig(
                MobileKeysApi.getInstance().readerConnectionController.scanConfiguration.lockServiceCodeUuids().keys
                    .toList()
            )
        )
        BleSessionController.setListenerFactory(
            scanner,
            ScanListenerFactory.create(
                context,
                BleSessionController.getKeysProvider(scanner),
                BleSessionController.getReaderStore(scanner),
                scanConfiguration,
                scanner
            )
        )

        BleSessionController.setConnectionHandleRaw(
            scanner,
            ApduCommand2(BleSessionController.getKeysBle(scanner)!!.sessionHandle)
        )

        BleSessionController.getSessionFactory(scanner)
            .createSession(
                BleSessionController.getKeysProvider(scanner),
                context,
                scanner,
                BleSessionController.getReaderStore(scanner)
            ).let {
                it.start()
                BleSessionController.setAdvertiser(scanner, it)
            }

        with(ConnectivityReceiver(context, scanner)) {
            register()
            BleSessionController.setConnectionHandle(scanner, this)
        }

        with(BluetoothStateChangeReceiver(scanner, context)) {
            register()
            BleSessionController.requireBleKeys(scanner, this)
        }
    }
}
