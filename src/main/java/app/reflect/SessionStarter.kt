/*
 * Builds the ApduTransport link of a reader session and remembers the one built last, so reset can
 * release it. In the central role, transport events are posted to the given executor and reach a
 * listener that is both a ConnectionListener and a FragmentSender. In the peripheral role, they go
 * straight to a SessionListener on the thread that raised them. createSession only delegates to a
 * new SessionFactory4, and its result is not recorded.
 */
package app.reflect

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.concurrent.Executor

/**
 * Starts the link ([ApduTransport]) of a reader session in either BLE role and, for the peripheral role, the phone's
 * GATT server; keeps the link last started until [reset].
 */
open class SessionStarter {
    /**
     * Holds the transport from the latest startSession or create call; it is null before any call
     * and after reset.
     */
    private var current: BleTransport? = null

    /** Central role: what the reader sends reaches [listener] on [executor]. */
    fun <T> startSession(
        params: ScanConfiguration.ReaderConnectionParams,
        listener: T,
        executor: Executor,
        apdu: SeosReaderSession
    ): BleTransport where T : ConnectionListener, T : FragmentSender = keep(ApduTransport(apdu, object : ApduTransport.Events {
        // Each event is posted to executor, so listener runs on the executor's thread rather than
        // on the transport's.
        override fun received(fragment: ByteArray) = executor.execute { listener.onFragmentReceived(fragment) }

        // A fragment about to go out goes to listener.sendFragment, which is why T must also be a
        // FragmentSender.
        override fun sending(fragment: ByteArray) = executor.execute { listener.sendFragment(fragment) }

        override fun endOfTransaction(packet: ByteArray) = executor.execute { listener.onEotPacket(packet) }
    }))

    /**
     * Peripheral role: a link per central. [listener] hears it on the GATT server's thread, as it hears the server's
     * other callbacks ([looper] is the controller's own queue).
     */
    fun create(config: BleConnectionConfig, listener: SessionListener, looper: LooperThread, apdu: SeosReaderSession): BleTransport =
        keep(ApduTransport(apdu, object : ApduTransport.Events {
            override fun received(fragment: ByteArray) = listener.onFragmentReceived(fragment)

            override fun sending(fragment: ByteArray) = listener.onSendingFragment(fragment)

            override fun endOfTransaction(packet: ByteArray) = listener.onEotReceived(packet)
        }))

    /** Peripheral role: the phone's GATT server, whose reader links [settings] opens. */
    fun createSession(queue: TaskQueue, context: Context, settings: ServerSettings, config: BleConfig): AbstractGattSession =
        SessionFactory4().createRequestHandler(queue, context, settings, config)

    fun reset() {
        // Releases the last link and forgets it; with no link kept, or on a second call, nothing
        // happens.
        current?.release()
        current = null
    }

    private fun keep(transport: BleTransport): BleTransport {
        current = transport
        return transport
    }
}
