/*
 * Forwards a status word to the session's channel and posts any buffered result to that channel's
 * registry.
 */
package app.reflect

import com.assaabloy.seos.access.apdu.StatusWord

class StatusWordCallback(
    private val session: ApduReaderSession,
) : (StatusWord) -> Unit? {
    override fun invoke(statusWord: StatusWord): Unit? {
        val channel = ApduReaderSession.getRegistry(session)
        val buffered = channel.onStatus(statusWord)
        if (buffered != null) {
            channel.registry.post(buffered)
            // Unit signals that a post happened; null means onStatus returned nothing.
            return Unit
        }
        return null
    }
}
