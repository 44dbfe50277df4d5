package app.reflect

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class ApduReaderSession(keys: MobileKeys, private val registry: ApduChannel, private val handle: SessionHandle) :
    ReaderSession {

    private val transmitter: SeosReaderSession by
        lazy(SeosReaderInitializer(
            this, keys
        ))
    private val channel =
        ApduCommand2((keys as MobileKeysImpl).eventDispatcher)

    init {
        registry.result?.let { result ->
            channel.start()
            registry.registry.post(result)
        }
    }

    override fun process(command: ApduCommand): ApduResult {
        return transmit(command.toBytes())
    }

    /**
     * Sends a byte-encoded APDU command to a SEOS Card Reader Application, and returns the response.
     * @param cmd The SEOS APDU command to be sent to the Reader Application.
     * @return Response from the Reader Application.
     */
    fun transmit(cmd: ByteArray): ApduResult {
        val statusWordListener = StatusWordCallback(this)
        return try {
            val response = transmitter.transmitApdu(cmd)
            val sw = response.getStatusWord()
            if (sw != StatusWord.NO_ERROR) {
                statusWordListener(sw)
            }
            ApduResult(response.getData())
        }
        catch (e: Exception) {
            val statusWord =
                (e as? StatusWordException)?.statusWord
            // Reply with FILE_NOT_FOUND, but report UNKNOWN to the listener when no status word is known
            ApduResult((statusWord ?: StatusWord.FILE_NOT_FOUND).toBytes())
                .also {
                    registry.logger.debug("transmit failed", e)
                    statusWordListener(statusWord ?: StatusWord.UNKNOWN)
                }
        }
    }

    override fun close() {
        this.transmitter.close()
        registry.state?.also { state ->
            registry.sendCommand(channel)
            registry.registry.post(state)
        }
    }

    override fun isSessionOpen(): Boolean {
        return this.transmitter.isConnected()
    }

    companion object {
        fun getHandle(session: ApduReaderSession): SessionHandle {
            return session.handle
        }

        fun getRegistry(session: ApduReaderSession): ApduChannel {
            return session.registry
        }
    }

}
