package app.reflect

/** An analytics session event: a reader session, timed by the vault store that follows it ([TimingEventProcessor]). */
data class Session(val name: String, val sessionStart: Long = 0L, val sessionEnd: Long = 0L) :
    ErrorKeys(ErrorKeys.Code(name, ErrorKeys.Key.STATUS), "start" to sessionStart, "end" to sessionEnd)
