/*
 * Callbacks for one reader session on the GATT server. SessionStarter.create forwards three
 * transport events to them: received fragments, fragments being sent and end-of-transaction
 * packets.
 */
package app.reflect

/** Follows one reader session on the phone's GATT server (peripheral role): its start and end and the EOT and fragment traffic. */
interface SessionListener {
    fun onSessionStarted()

    fun onSessionEnded()

    fun onEotReceived(response: ByteArray)

    fun onFragmentReceived(fragment: ByteArray)

    fun onSendingFragment(fragment: ByteArray)

    fun onEotSent()

    fun onEotFragment(now: Int)

    fun onTransportIdle()
}
