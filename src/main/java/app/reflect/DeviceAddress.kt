/*
 * Returns the device's address, or a decoded fallback text when the device or its address is null.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.Device

fun getDeviceAddress(device: Device?): String {
    return device?.address() ?: StringDecoder.decodeText(
        "",
        (ConstantSourceB.getConstantA().toInt() xor 0xba093e73.toInt()).toChar(),
        (ConstantSourceC.getConstantB().toInt() xor 0x4cdef9a3).toChar()
    )
}
