/*
 * Gives now as milliseconds since the Unix epoch, read from System.currentTimeMillis.
 */
package app.reflect

/** The wall clock. */
class SystemClock2 : Clock {
    override fun now(): Long = System.currentTimeMillis()
}
