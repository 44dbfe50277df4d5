package app.reflect

/**
 * Reports one reader connection (an NFC transaction) to the engine's analytics hub: [start] when the
 * reader's first command is answered, [open] when the connection's events are handed on at its end.
 */
class ApduCommand2(private val reporter: ErrorReporter) {
    private var startedAt = 0L

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun open() {
        reporter.dispatch(this)
    }

    /** Milliseconds since [start]. */
    fun duration(): Long = if (startedAt == 0L) 0L else System.currentTimeMillis() - startedAt
}
