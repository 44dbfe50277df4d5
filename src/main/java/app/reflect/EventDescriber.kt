/*
 * Delegates to ErrorKeys.toString, giving the event name followed by its values map.
 */
package app.reflect

/** Text of an analytics event for diagnostics: its name and values. */
object EventDescriber {
    @JvmStatic
    fun describe(event: ErrorKeys): String = event.toString()
}
