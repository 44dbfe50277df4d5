/*
 * Both builders produce the same UUID. The channel's low 16 bits are OR-ed into bits 32-47 of the
 * base's most significant half, so channel 0x0005 on a first group of 00000000 gives 00000005. Any
 * bits the base already has there stay set.
 */
package app.reflect

import java.util.UUID

/** The GATT UUIDs of one advertising channel: the channel number goes in bits 96-111 of the base UUID. */
object BleByteUtils {
    @JvmStatic
    fun buildServiceUuid(base: String, channel: Int): UUID = withChannel(base, channel)

    @JvmStatic
    fun buildCharacteristicUuid(base: String, channel: Int): UUID = withChannel(base, channel)

    private fun withChannel(base: String, channel: Int): UUID {
        val uuid = UUID.fromString(base)
        return UUID(uuid.mostSignificantBits or ((channel.toLong() and 0xffff) shl 32), uuid.leastSignificantBits)
    }
}
