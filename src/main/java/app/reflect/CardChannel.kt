/*
 * Contract for a card link that exchanges raw byte commands and reports its readiness.
 */
package app.reflect

interface CardChannel {
    fun close()

    fun getMaxLength(): Int

    fun isConnected(): Boolean

    fun isReady(): Boolean

    fun transceive(command: ByteArray): ByteArray

    fun readData(): ByteArray

    fun getVersion(): String
}
