package app.reflect

/**
 * Processes the engine's analytics events ([processAll]); a log-record processor ([LogListener]) also hears resets, log
 * entries, records and messages. Each callback does nothing unless a processor overrides it.
 */
interface EventProcessor {
    fun processAll(items: Iterable<ErrorKeys>): Iterable<ErrorKeys> = items

    fun reset() {}

    fun logEntry(key: String, index: Int) {}

    fun handleRecord(record: Record) {}

    fun handleVisitor(visitor: Record.Visitor) {}

    fun logMessage(message: String) {}
}
