/*
 * Untyped get/set access to a TaskScheduler's peripheralHandler; setting anything but a
 * BleSessionController throws ClassCastException.
 */
package app.reflect

class ConnectionStateProperty(private val receiver: TaskScheduler) {
    fun getPeripheralHandler(): Any? = receiver.peripheralHandler
    fun setPeripheralHandler(value: Any?) { receiver.peripheralHandler = value as BleSessionController }
}
