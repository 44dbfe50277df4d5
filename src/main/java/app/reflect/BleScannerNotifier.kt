/*
 * Writes each event at debug level through SLF4J. A null event is logged as null, not rejected.
 */
package app.reflect

import org.slf4j.LoggerFactory

/** The central controller's scan event log: a stopped scan logs a null event. */
class BleScannerNotifier {
    private val logger = LoggerFactory.getLogger(BleScannerNotifier::class.java)

    fun log(event: Any?) {
        logger.debug("scan event {}", event)
    }
}
