/*
 * Adapts a Semaphore into a no-argument function; each invocation releases one permit.
 */
package app.reflect

import java.util.concurrent.Semaphore

class SemaphoreReleaser2(private val semaphore: Semaphore) : () -> Unit {
    override fun invoke() {
        release()
    }

    fun release() {
        semaphore.release()
    }
}
