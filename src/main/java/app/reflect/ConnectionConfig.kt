/*
 * Read-only settings a GATT connection uses: timeouts, scan mode, end-of-transaction payload and
 * connection flags, plus whether to negotiate the MTU.
 */
package app.reflect

/**
 * Settings of a GATT connection to a reader: how to connect, whether to negotiate the MTU, and the connection
 * priority requested at the [Priority] point of the connection.
 */
interface ConnectionConfig {
    val connectionPriority: Int
    val scanMode: Int
    val eotPayload: ByteArray
    val apduTimeout: Int
    val connectionTimeout: Int
    val disconnectionTimeout: Int
    val apduFragmentTimeout: Int

    fun autoConnect(): Boolean

    fun transportFlags(): Int

    fun physicalFlags(): Int

    fun shouldNegotiateMtu(): Boolean

    /** When the connection priority is requested: once connected, or already while connecting. */
    enum class Priority { ON_CONNECTED, ON_CONNECTING }
}
