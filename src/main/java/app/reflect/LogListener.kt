package app.reflect

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * [EventProcessor] whose only work is flushing the meter of each handled record;
 * its other callbacks do nothing.
 */
class LogListener : EventProcessor {
    private val logger: Logger = LoggerFactory.getLogger(LogListener::class.java)!!

    override fun reset() {
    }

    override fun logEntry(key: String, index: Int) {
    }

    override fun handleRecord(record: Record) {
        record.meter.flush()
    }

    override fun handleVisitor(visitor: Record.Visitor) {
    }

    override fun logMessage(message: String) {
    }
}
