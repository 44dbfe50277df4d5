/*
 * Handles network-reader requests for the Mobile Keys API. The asynchronous open hands a UriTask
 * to runInBackground. The synchronous open builds a key source and a NetworkTransferTask from the
 * URI and returns the result of transferResource under SessionHandle.DEFAULT.
 */
package app.reflect

import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController

class NetworkReaderImpl(
    private val parameters: NetworkParameters,
    private val listener: ReaderConfig
) : NetworkReaderController {

    override fun openNetworkReader(uri: Uri) {
        runInBackground(UriTask(this, uri))
    }

    override fun networkConfiguration(): NetworkParameters = parameters

    override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        // Given host reader.local, path /door and port 8080, the key string is
        // reader.local/door8080. A URI without an explicit port adds -1, and a null host becomes
        // the text null.
        val mobileKeys = MobileKeysApi.getInstance().mobileKeys
        // The reader is identified by host, path and port of the URI
        val keySource = UriKeyTask(
            uri.host + uri.path + "" + uri.port,
            listener
        )
        val transferTask = NetworkTransferTask(parameters, uri)
        return transferResource(
            mobileKeys,
            keySource,
            transferTask,
            SessionHandle.DEFAULT
        )
    }
}
