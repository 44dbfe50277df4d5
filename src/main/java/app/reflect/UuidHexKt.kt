/*
 * Converts UUIDs to 16 bytes and converts between byte arrays and hex text through HexUtils.
 */
package app.reflect

import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.nio.ByteBuffer
import java.util.UUID

fun UUID.uuidToBytes(): ByteArray {
    // ByteBuffer defaults to big-endian, so the high 64 bits fill bytes 0 to 7.
    val buf = ByteBuffer.wrap(ByteArray(16))
    buf.putLong(mostSignificantBits)
    buf.putLong(leastSignificantBits)
    return buf.array()
}

fun String.hexToBytes(): ByteArray = HexUtils.toBytes(this)

fun ByteArray.bytesToHex(): String = HexUtils.toHex(this)
