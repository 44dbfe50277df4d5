/*
 * Feeds commands read from a Seos resource through an ApduReaderSession and writes each response
 * back to the resource in order. transferResource opens the resource and loops until reading
 * stops, returning true on completion or false after a SeosResourceException.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.SeosResource
import com.assaabloy.mobilekeys.api.SeosResourceException
import com.assaabloy.seos.access.apdu.StatusWord

fun createProcessor(
    keys: MobileKeys,
    channel: ApduChannel,
    sessionHandle: SessionHandle,
): ApduReaderSession {
    return ApduReaderSession(keys, channel, sessionHandle)
}

fun transferResource(
    keys: MobileKeys,
    channel: ApduChannel,
    resource: SeosResource,
    sessionHandle: SessionHandle,
): Boolean {
    return CloseableScope().use { scope ->
        scope.register(resource)
        val processor = scope.register(createProcessor(keys, channel, sessionHandle))
        try {
            resource.open()
            // Reads commands from the resource until it yields null and answers each one
            val commands = generateSequence(ResourceReader(resource))
            for (command in commands) {
                val response = processor.process(command)
                resource.write(response)
            }
            // Reached only when every command has been answered; exceptions other than
            // SeosResourceException are not caught here and propagate.
            true
        } catch (error: SeosResourceException) {
            // A failed resource is reported to the channel as an unknown status
            channel.onTransferError()
            // onStatus may return null, in which case nothing is posted to the registry.
            channel.onStatus(StatusWord.UNKNOWN)?.let { buffered ->
                channel.registry.post(buffered)
            }
            false
        }
    }
}
