/*
 * Extends the SDK Device with one mutable flag, which starts false on every new instance.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.Device

/** A central connected to the phone's GATT server; [notifyEnabled] once it subscribed to notifications. */
class DeviceInfo(address: String, name: String?) : Device(address, name) {
    var notifyEnabled: Boolean = false
}
