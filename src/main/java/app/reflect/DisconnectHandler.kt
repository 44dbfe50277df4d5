/*
 * A null device is ignored; otherwise only its notify flag is reset.
 */
package app.reflect

/** What a central's disconnection undoes before its session is reported: its subscription to notifications. */
object DisconnectHandler {
    @JvmStatic
    fun handleDisconnect(device: DeviceInfo?) {
        device?.notifyEnabled = false
    }
}
