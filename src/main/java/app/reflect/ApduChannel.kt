package app.reflect

import com.assaabloy.seos.access.apdu.StatusWord

import org.slf4j.Logger

interface ApduChannel {
    val registry: EventBus
    val identifier: String
    val state: Any?
    val result: Any?
    val logger: Logger

    fun sendCommand(command: ApduCommand2)

    fun onStatus(status: StatusWord): Any? = null

    /** A transfer from a resource failed before its reader was done. */
    fun onTransferError() {
        logger.debug("{}: transfer failed", identifier)
    }
}
