/*
 * Fun interface, so a lambda returning ApduStepResult can implement next.
 */
package app.reflect

fun interface ApduStep {
    fun next(): ApduStepResult
}
