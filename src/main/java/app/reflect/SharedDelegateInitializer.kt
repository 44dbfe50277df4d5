/*
 * A function object: each invoke builds a new BroadcastReceiverLogger and caches nothing.
 */
package app.reflect

/** Creates the shared lifecycle logger that SharedHolder hands out. */
object SharedDelegateInitializer : () -> BroadcastReceiverLogger {
    override fun invoke(): BroadcastReceiverLogger = BroadcastReceiverLogger()
}
