/*
 * One-method contract: implementers receive the reader, the opening type and whether to force the
 * connection.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

/** Opens a scanned reader through its network address (forced, or only when the network is available). */
interface ReaderOpener {
    fun openNetwork(reader: Reader, openingType: OpeningType, forceConnection: Boolean)
}
