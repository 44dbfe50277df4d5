/*
 * A single-method contract: implementers return the ReaderConnectionListener to register.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

/** Gives the listener that hears of its reader connections. */
interface MobileKeysImpl2 {
    fun getReaderConnectionListener(): ReaderConnectionListener
}
