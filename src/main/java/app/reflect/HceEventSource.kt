/*
 * Has no state, and every instance prints as HCE.
 */
package app.reflect

/** The source named by HCE connection events: the HCE service. */
class HceEventSource {
    override fun toString(): String = "HCE"
}
