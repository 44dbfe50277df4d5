/*
 * An ApduChannel whose identifier is the reader's address. registry is read from config on every
 * access, and state and result stay null. sendCommand only calls open on the command.
 */
package app.reflect

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/** The channel of one network-reader session, named by the reader's address; it posts no connection events of its own. */
class UriKeyTask(override val identifier: String, private val config: ReaderConfig) : ApduChannel {
    override val registry: EventBus
        get() = config.registry
    override val state: Any? = null
    override val result: Any? = null
    override val logger: Logger = LoggerFactory.getLogger(UriKeyTask::class.java)

    override fun sendCommand(command: ApduCommand2) {
        command.open()
    }
}
