package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class Dispatcher : ModeCallback, BleScanner, ConnectionOptions, MobileKeysImpl2, ScanPolicy, ScanListener, ReaderConnectionListener {

    data class ReaderSession2(
        val probeRef: DeviceProbe,
        val contextRef: Context,
        val commandRef: ApduCommand2,
        val mediatorRef: OpeningTriggerMediator,
        val filterRef: ReaderFilter,
        val configurationRef: ScanConfiguration,
        val controllerRef: ScanController,
        val sessionRef: GattSession,
        var flagRef: Boolean,
    )

    companion object
}
