/*
 * Function object that handles any throwable by calling ErrorReporter2.log, without passing the
 * throwable on.
 */
package app.reflect

object ErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        ErrorReporter2.log()
    }
}
