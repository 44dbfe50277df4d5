/*
 * Runs reader commands against the soft secure element through a reader session of the MobileKeys
 * engine. The session is opened at the first command and replaced whenever the held one has
 * closed. SeosReaderInitializer builds a new such applet session each time it is invoked.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord

/**
 * The key applet as a reader sees it: each command a reader sends is run on the soft secure element
 * through a reader session of the engine, opened at the first command.
 */
class SeosReaderSession(private val mobileKeys: MobileKeys, val handler: SessionHandle = SessionHandle.DEFAULT) {
    private var session: ReaderSession? = null

    /** One answer: its status word and its bytes (data and status word). */
    class Response(private val statusWord: StatusWord, private val data: ByteArray) {
        fun getStatusWord(): StatusWord = statusWord
        fun getData(): ByteArray = data
    }

    fun transmitApdu(command: ByteArray): Response {
        // The stored session is reused only while it reports itself open; otherwise a new reader
        // session is opened and stored before the command runs.
        val open = session?.takeIf { it.isSessionOpen() } ?: mobileKeys.openReaderSession().also { session = it }
        val result = open.process(ApduCommand.parse(command))
        // The Response bytes are the whole result: the data followed by the status word.
        return Response(result.statusWord, result.toBytes())
    }

    /** Opens the reader session before the first command. */
    fun openSession() {
        if (!isConnected()) session = mobileKeys.openReaderSession()
    }

    fun isConnected(): Boolean = session?.isSessionOpen() == true

    fun close() {
        // Only an open session is closed, but the reference is dropped either way, so the next
        // command opens a fresh session.
        session?.takeIf { it.isSessionOpen() }?.close()
        session = null
    }
}

/** Creates the applet session of an [ApduReaderSession] when it is first used. */
class SeosReaderInitializer(private val owner: ApduReaderSession, private val keys: MobileKeys) : () -> SeosReaderSession {
    /**
     * Each call creates a new SeosReaderSession with the default handle.
     */
    override fun invoke(): SeosReaderSession = SeosReaderSession(keys)
}
