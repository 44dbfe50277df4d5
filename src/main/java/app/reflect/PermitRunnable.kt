/*
 * invoke blocks until permitCount permits are free on the shared Semaphore, then posts a
 * ReleaseTask wrapping this instance to the scheduler's looperThread.
 */
package app.reflect

import java.util.concurrent.Semaphore

class PermitRunnable(val service: TaskScheduler, val permits: Semaphore, val permitCount: Int, val task: () -> Unit) : () -> Unit {
    override fun invoke() {
        permits.acquire(permitCount)
        val releaseRunnable = ReleaseTask(this)
        service.looperThread.post(releaseRunnable)
    }
}
