// Stand-in for a BLE lock (a device that cannot be had here). It holds a lock's state and computes
// the advertisement a lock of that state sends: the A7FE service, the name
// "<serial>.<system code, 8 hex digits>.<Base64 header>" and manufacturer data with a status record
// (the layout TlvParser reads). A test hands the advertisement to Robolectric's Bluetooth scanner.
package stubs.trframework

import java.util.Base64

class StandInLock(
    val serial: Long,
    val systemCode: Long,
    /** Hardware revision: the top nibble is the capability mode code. */
    val productCode: Int = 0x0101,
    /** Capability bits (see CapabilityMap): access code, module code and timed access by default. */
    val capabilities: Int = 0x0B,
) {
    var doorUnlocked = false
    var doorOpen = false
    var deadbolt = false
    var rtcResetNeeded = false
    var battery = 90

    private val flags: Int
        get() = (if (doorUnlocked) 0x01 else 0) or (if (doorOpen) 0x02 else 0) or (if (deadbolt) 0x04 else 0) or
            (if (rtcResetNeeded) 0x80 else 0)

    /** The header's nibbles as BeaconPeripheral decodes them (format 0). */
    private fun header(): ByteArray {
        val major = productCode shr 8 and 0xFF
        val minor = productCode and 0xFF
        val b = IntArray(6)
        b[0] = (major shr 4) shl 4
        b[1] = ((minor shr 4) shl 4) or (major and 0x0F)
        b[2] = ((capabilities shr 4) shl 4) or (minor and 0x0F)
        b[3] = capabilities and 0x0F
        return ByteArray(6) { b[it].toByte() }
    }

    fun advertisement(): ByteArray {
        val name = "%d.%08X.%s".format(serial, systemCode, Base64.getEncoder().encodeToString(header())).toByteArray()
        val status = byteArrayOf(0x01, 6, serial.toByte(), (serial shr 8).toByte(), (serial shr 16).toByte(),
            (serial shr 24).toByte(), flags.toByte(), battery.toByte())
        val manufacturer = byteArrayOf(0x0A, 0x00) + status
        return ad(0x01, byteArrayOf(0x06)) + ad(0x03, byteArrayOf(0xFE.toByte(), 0xA7.toByte())) + ad(0x09, name) +
            ad(0xFF, manufacturer)
    }

    private fun ad(type: Int, data: ByteArray) = byteArrayOf((data.size + 1).toByte(), type.toByte()) + data
}
