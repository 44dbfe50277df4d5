/*
 * Both functions adapt arrays for Java callers; encodeChunks copies into a nullable array before
 * the shared string conversion.
 */
package app.reflect

/** The vault's pages as one preference text (Base64 chunks joined by the chunk separator), and back. */
object DigestTransport {
    @JvmStatic
    fun encodeChunks(chunks: Array<ByteArray>): String = arrayOf<ByteArray?>(*chunks).chunksToString()

    @JvmStatic
    fun decodeChunks(text: String): Array<ByteArray?> = text.chunksFromString()
}
