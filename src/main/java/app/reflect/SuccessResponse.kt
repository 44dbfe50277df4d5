/*
 * Holds a fixed outcome: reportOutcome does nothing, and isSuccess returns the flag given to the
 * constructor.
 */
package app.reflect

/** The outcome of a step that has no caller to tell. */
class SuccessResponse(private val success: Boolean) : Response3 {
    override fun reportOutcome() {
    }

    override fun isSuccess(): Boolean = success
}
