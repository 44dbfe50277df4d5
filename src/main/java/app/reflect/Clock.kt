/*
 * A single-method interface, so a lambda can supply the current milliseconds.
 */
package app.reflect

/** A source of the current time in milliseconds. */
fun interface Clock {
    fun now(): Long
}
