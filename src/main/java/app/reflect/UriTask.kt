/*
 * A function object whose invoke runs openNetworkReaderSynchronous for the stored uri on whichever
 * thread invokes it.
 */
package app.reflect

import android.net.Uri

/** Opens a network reader off the caller's thread. */
class UriTask(private val controller: NetworkReaderImpl, private val uri: Uri) : () -> Unit {
    override fun invoke() {
        controller.openNetworkReaderSynchronous(uri)
    }
}
