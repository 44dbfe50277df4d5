/*
 * A single accessor; implementers return the ScanConfiguration in use.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

/** Gives the scan configuration its session runs with. */
interface ScanStateListener {
    fun getScanConfiguration(): ScanConfiguration
}
