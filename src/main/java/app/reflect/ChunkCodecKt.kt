/*
 * Turns an array of byte chunks into one string by Base64-encoding each chunk and joining the
 * results with a separator, and reverses this by splitting and decoding. The byte forms go through
 * UTF-8 text. Both directions build their separator from ChunkCodec.decodeNarrow with the same
 * argument pattern.
 */
package app.reflect

import org.bouncycastle.util.encoders.Base64

// Trailing empty parts are dropped.
private fun String.splitChunks(): List<String> {
    val raw = split(
        ChunkCodec.decodeNarrow(
            "",
            (CharKeyTable.key() xor 0x4cdef919).toChar(),
            (CharKeyStore.key() xor 0xba093ee0.toInt()).toChar(),
            (CharKeySource.key() xor 0x980404c8.toInt()).toChar()
        )
    )
    // Finds the last part that has text, so parts ["a", "b", "", ""] give index 1 and keep two.
    val lastNonEmptyIndex = raw.indexOfLast { it.isNotEmpty() }
    // An input made only of separators or empty text gives no chunks at all.
    if (lastNonEmptyIndex < 0) return emptyList()
    return raw.take(lastNonEmptyIndex + 1)
}

private fun List<String>.joinChunks(): String {
    return joinToString(
        ChunkCodec.decodeNarrow(
            "",
            (CharKeyStore.key() xor 0xba093ec6.toInt()).toChar(),
            (CharKeyStore.key() xor 0xba093e1a.toInt()).toChar(),
            (CharKeyTable.key() xor 0x4cdef9a5).toChar()
        )
    )
}

private fun List<String>.decodeBase64List(): Array<ByteArray?> = map { Base64.decode(it) }.toTypedArray()

private fun Array<ByteArray?>.encodeBase64List(): List<String> = map { Base64.toBase64String(it) }

fun String.chunksFromString(): Array<ByteArray?> = splitChunks().decodeBase64List()

/**
 * The bytes are read as UTF-8 text before splitting, matching chunksToBytes.
 */
fun ByteArray.chunksFromBytes(): Array<ByteArray?> = toString(Charsets.UTF_8).chunksFromString()

fun Array<ByteArray?>.chunksToBytes(): ByteArray = chunksToString().toByteArray(Charsets.UTF_8)

fun Array<ByteArray?>.chunksToString(): String = encodeBase64List().joinChunks()
