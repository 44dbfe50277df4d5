/*
 * A single callback receiving the timeout's source and its length in milliseconds.
 */
package app.reflect

/** Told when a reader session ran out of time. */
interface ReaderCallback {
    fun onSessionTimeout(source: TimeoutSource, timeoutMillis: Long)
}
