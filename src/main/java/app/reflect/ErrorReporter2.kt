/*
 * Only writes a warning through SLF4J; nothing is rethrown, recorded or passed on.
 */
package app.reflect

import org.slf4j.LoggerFactory

/** Notes that an analytics request failed (the failure itself is not reported again). */
object ErrorReporter2 {
    private val logger = LoggerFactory.getLogger(ErrorReporter2::class.java)

    @JvmStatic
    fun log() {
        logger.warn("analytics request failed")
    }
}
