package app.reflect

import java.util.concurrent.Semaphore

// Releases the semaphore when invoked
class SemaphoreReleaser(private val semaphore: Semaphore) : () -> Unit {
    override fun invoke() {
        semaphore.release()
    }
}
