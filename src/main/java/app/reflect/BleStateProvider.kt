/*
 * Callable object returning SharedHolder.INSTANCE.sharedDelegate as a Launcher on every
 * invocation.
 */
package app.reflect

object BleStateProvider : () -> Launcher {
    override fun invoke(): Launcher {
        return SharedHolder.INSTANCE.sharedDelegate
    }
}
