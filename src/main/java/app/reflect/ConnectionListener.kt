/*
 * A pair of callbacks that receives a reader's raw fragments and its end-of-transaction packet
 * bytes.
 */
package app.reflect

/** Hears what a reader sends over a central session's link: its fragments and its end-of-transaction packet. */
interface ConnectionListener {
    fun onEotPacket(eotPacketData: ByteArray)

    fun onFragmentReceived(data: ByteArray)
}
