/*
 * Parses a BLE scan record's length-type-value structures in one pass and builds a DeviceAddress
 * from them. The pass takes the last local name, the first 128-bit service UUID and the
 * manufacturer data whose company id matches vendorId. Opening parameters come from that vendor
 * data. When the vendor data is missing or shorter than seven bytes, zeroed parameters with no
 * opening types and flags 0 are returned. A record without a 128-bit UUID gets a name-based UUID
 * made from the whole record.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.EnumSet
import java.util.UUID

/**
 * Reads a reader's advertisement (the scan record's AD structures). The reader's own data is the
 * manufacturer-specific structure of [vendorId]: version, the RSSI thresholds of proximity, motion,
 * seamless and application-specific openings (signed bytes), a flags byte (bit 0 NFC tap preferred,
 * bit 1 enhanced tap, bit 2 network opening) and the supported opening types (bit n = ordinal n).
 * The name is the advertised local name, the id the first 128-bit service UUID.
 */
class AdvertisementData(private val vendorId: Int) {

    fun deviceAddressFor(scanRecord: ByteArray): DeviceAddress {
        var name = ""
        var id: UUID? = null
        var vendorData: ByteArray? = null
        var i = 0
        while (i < scanRecord.size) {
            val length = scanRecord[i].toInt() and 0xff
            // A zero length ends the record, and a structure that would run past the end stops the
            // loop, so copyOfRange stays in bounds. For example, in a 5-byte record, length 4 at
            // offset 0 fits (bytes 0-4), but length 5 does not.
            if (length == 0 || i + length >= scanRecord.size) break
            val type = scanRecord[i + 1].toInt() and 0xff
            val data = scanRecord.copyOfRange(i + 2, i + 1 + length)
            when (type) {
                0x08, 0x09 -> name = String(data, Charsets.UTF_8)
                0x06, 0x07 -> if (id == null && data.size >= 16) {
                    // Advertised UUIDs are little-endian: the first eight bytes give the least
                    // significant half and the next eight give the most significant half.
                    val b = ByteBuffer.wrap(data, 0, 16).order(ByteOrder.LITTLE_ENDIAN)
                    val lsb = b.long
                    id = UUID(b.long, lsb)
                }
                // The company id is the first two bytes, little-endian: 0x34 0x12 gives 0x1234.
                0xff -> if (data.size >= 2 && ((data[0].toInt() and 0xff) or ((data[1].toInt() and 0xff) shl 8)) == vendorId) {
                    vendorData = data.copyOfRange(2, data.size)
                }
            }
            i += length + 1
        }
        val v = vendorData
        val types = EnumSet.noneOf(OpeningType::class.java)
        if (v == null || v.size < 7) {
            return DeviceAddress(id ?: UUID.nameUUIDFromBytes(scanRecord), OpeningParams(0, 0, 0, 0, 0, false, false, false, null, null, types), name, 0)
        }
        val flags = v[5].toInt() and 0xff
        for (type in OpeningType.values()) {
            // Only eight opening types fit in one byte, so ordinals from 8 up are never added.
            if (type.ordinal < 8 && (v[6].toInt() shr type.ordinal) and 1 == 1) types.add(type)
        }
        // The version is read unsigned, but the thresholds keep their sign: byte 0xC4 gives -60.
        val params = OpeningParams(v[0].toInt() and 0xff, v[1].toInt(), v[2].toInt(), v[3].toInt(), v[4].toInt(),
            flags and 1 != 0, flags and 2 != 0, flags and 4 != 0, null, null, types)
        return DeviceAddress(id ?: UUID.nameUUIDFromBytes(scanRecord), params, name, flags)
    }
}
