package app.reflect

import com.assaabloy.seos.access.apdu.StatusWord

import org.slf4j.Logger

interface ApduChannel {
    val registry: EventBus
    val tag: String
    val state: Any?
    val result: Any?
    val logger: Logger

    fun sendCommand(command: ApduCommand2)

    fun onStatus(status: StatusWord): Any? = null
}
