package app.reflect

import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

internal class Dispatcher : ReaderProvider, BleScanner, ConnectionOptions, MobileKeysImpl2, ScanPolicy, ReaderConnectionListener, ScanListener {
    lateinit var sessionComponent: ScanController
    private val executor = SessionExecutor()

    override fun listReaders(): List<Reader> = sessionComponent.scanSession().readers()

    override fun open(reader: Reader, openingType: OpeningType) {
        if (shouldIgnoreReader(reader)) {
            executor.submit(OpenTask(this, reader, openingType))
        }
    }

    override fun openNetwork(reader: Reader, openingType: OpeningType, forceConnection: Boolean) {
        executor.submit(OpenNetworkTask(this, forceConnection, reader, openingType))
    }

    private fun openNetworkReader(reader: Reader): Boolean {
        if( reader.isNetworkSupported ){
            if(NetworkTriggerHelper.isNetworkAvailable(sessionComponent.context())){
                return (MobileKeysApi.getInstance().readerConnectionController as ConnectionControllerImpl).networkReaderController.openNetworkReaderSynchronous(
                    Uri.parse(
                        sessionComponent.context().getString(R.string.networkreaderscheme) +
                                StringDecoder.decodeNameWide("", (GammaSeed.value() xor 0x98040429.toInt()).toChar(), (AlphaSeed.value() xor 0xba093e42.toInt()).toChar(), (BetaSeed.value() xor 0xaa995516.toInt()).toChar()) + reader.networkAddress())
                )
            }
        }
        return false
    }

    override fun getScanConfiguration(): ScanConfiguration = sessionComponent.scanConfiguration()

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType) {
        dispatch(ConnectionEvent.opened(reader, openingType))
    }

    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
        dispatch(ConnectionEvent.closed(reader, openingResult))
    }

    override fun onReaderConnectionFailed(reader: Reader?, openingType: OpeningType?, openingStatus: OpeningStatus) {
        dispatch(ConnectionEvent.failed(reader, openingType, openingStatus))
    }
}
