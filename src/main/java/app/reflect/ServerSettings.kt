/*
 * Declares the callbacks that the owner of the GATT server implements: starting, deciding per
 * address whether enhanced tap is allowed, and opening a transport for a connected reader. The
 * remaining callbacks report session state changes, disconnections, timeouts with a time, and the
 * closing of a session.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.SessionState

/** The owner of the phone's GATT server (peripheral role): opens a reader session per central and follows it. */
interface ServerSettings {
    fun onStart()

    fun isEnhancedTapAllowed(address: String): Boolean

    fun connectReader(device: DeviceInfo): BleTransport?

    fun onSessionStateChanged(state: SessionState)

    fun onSessionDisconnected(device: DeviceInfo?, reason: SessionState)

    fun onTimeout(reason: TimeoutSource, now: Long)

    fun onSessionClosed()
}
