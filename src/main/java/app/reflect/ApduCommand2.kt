package app.reflect

/**
 * Reports one reader connection (an NFC transaction) to the engine's analytics hub: [start] when the
 * reader's first command is answered, [open] when the connection's events are handed on at its end.
 */
class ApduCommand2(private val reporter: ErrorReporter) {
    /** When the connection started (ms), 0 before. */
    var startedAt = 0L
        private set

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun open() {
        reporter.dispatch(this)
    }
}
