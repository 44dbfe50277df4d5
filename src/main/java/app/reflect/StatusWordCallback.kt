package app.reflect

import com.assaabloy.seos.access.apdu.StatusWord

class StatusWordCallback(
    private val session: ApduReaderSession,
) : (StatusWord) -> Unit? {
    override fun invoke(statusWord: StatusWord): Unit? {
        val buffered = session.channel.onStatus(statusWord)
        if (buffered != null) {
            session.channel.registry.dispatch(buffered)
            return Unit
        }
        return null
    }
}
