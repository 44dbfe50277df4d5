/*
 * Serves as the GATT-side transport for one reader session. send() takes each written fragment and
 * joins chained frames in incoming. Once a command is whole, it runs on the applet session, and
 * the encoded answer frames are queued in outgoing for read() to drain one at a time. send, read,
 * disconnect and isReady synchronize on the transport. Once the end-of-transaction packet sets
 * closed, canHandle refuses every further device.
 */
package app.reflect

import java.io.ByteArrayOutputStream

/**
 * The link of one reader session over GATT, in either role. The reader's frames ([FrameChunker]: a SINGLE frame or a
 * FIRST/MIDDLE/LAST chain) are joined into a command APDU, run on the key applet ([SeosReaderSession]) and its answer
 * is queued as frames for the GATT layer to [read]; a DATA frame whose payload type is [EOT] ends the transaction with
 * the reader's end-of-transaction packet (see [EotPacket]).
 */
class ApduTransport(private val apdu: SeosReaderSession, private val events: Events) : BleTransport {

    /** Hears the frames that come in and go out, and the end of the transaction. */
    interface Events {
        fun received(fragment: ByteArray)

        fun sending(fragment: ByteArray)

        fun endOfTransaction(packet: ByteArray)
    }

    private val chunker = FrameChunker()
    private val incoming = ByteArrayOutputStream()
    /**
     * Answer frames waiting for read(). isReady is true while any remain.
     */
    private val outgoing = ArrayDeque<Frame>()

    /**
     * Volatile, so the unsynchronized isClosed and canHandle see the value set inside send().
     */
    @Volatile
    private var closed = false

    @Synchronized
    override fun isReady(): Boolean = outgoing.isNotEmpty()

    override fun isConnected(): Boolean = apdu.isConnected()

    override fun canHandle(uuid: com.assaabloy.mobilekeys.api.ble.Device): Boolean = !closed

    /** The reader wrote again or went away: answer frames it did not read are dropped. */
    @Synchronized
    override fun disconnect() {
        outgoing.clear()
    }

    @Synchronized
    override fun send(data: ByteArray) {
        events.received(data)
        val frame = chunker.parseFrame(data)
        when (frame.type) {
            Frame.FrameType.SINGLE -> answer(frame.data)
            // FIRST and MIDDLE frames only append, and nothing is answered until LAST arrives.
            Frame.FrameType.FIRST, Frame.FrameType.MIDDLE -> incoming.write(frame.data)
            Frame.FrameType.LAST -> {
                incoming.write(frame.data)
                answer(incoming.toByteArray())
            }
            Frame.FrameType.DATA -> {
                val payload = frame.data
                // Empty DATA payloads and other payload types are ignored. The packet is handed on
                // without its type byte, so payload 01 AA BB gives AA BB.
                if (payload.isNotEmpty() && payload[0] == EOT) {
                    closed = true
                    apdu.close()
                    events.endOfTransaction(payload.copyOfRange(1, payload.size))
                }
            }
        }
    }

    private fun answer(command: ByteArray) {
        // The buffer is reset before transmitting, so the next chain starts empty. A SINGLE frame
        // arriving mid-chain therefore discards the partial bytes.
        incoming.reset()
        // New answer frames are appended after any not yet read, not put in their place.
        outgoing.addAll(chunker.encode(apdu.transmitApdu(command).getData()))
    }

    @Synchronized
    override fun read(): ByteArray {
        // Callers must check isReady() first, since removeFirst throws on an empty queue.
        val fragment = outgoing.removeFirst().toBytes()
        events.sending(fragment)
        return fragment
    }

    /** The negotiated MTU: frames grow up to it. */
    override fun setState(state: Int) {
        // Values outside MIN_PAYLOAD_LIMIT to MAX_MESSAGE_LENGTH are clamped to the nearer bound
        // before reaching the chunker.
        chunker.setPayloadLimit(state.coerceIn(FrameChunker.MIN_PAYLOAD_LIMIT, FrameChunker.MAX_MESSAGE_LENGTH))
    }

    override fun isClosed(): Boolean = closed

    /**
     * Only drops queued frames. The applet session stays open and closed is left unchanged.
     */
    override fun release() = disconnect()

    companion object {
        /** Payload type of the reader's end-of-transaction packet in a DATA frame. */
        const val EOT: Byte = 0x01
    }
}
