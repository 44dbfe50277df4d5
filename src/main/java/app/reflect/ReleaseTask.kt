/*
 * Returns permitCount permits to the owner's permits, then runs the owner's task.
 */
package app.reflect

/** Runs a [TaskScheduler.connect] completion on the BLE looper once every role it waited for has given its permit back. */
class ReleaseTask(private val owner: PermitRunnable) : Runnable {
    override fun run() {
        owner.permits.release(owner.permitCount)
        owner.task()
    }
}
