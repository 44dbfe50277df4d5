/*
 * Untyped get/set access to a BleSessionController's bleScannerOrThrow; setting a non-Payload
 * throws.
 */
package app.reflect

class ReaderFlagProperty(private val receiver: BleSessionController) {
    fun getBleScannerOrThrow(): Any? = receiver.bleScannerOrThrow
    fun setBleScannerOrThrow(value: Any?) { receiver.bleScannerOrThrow = value as Payload }
}
