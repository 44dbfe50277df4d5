/*
 * run calls looperThread.cancel; the task keeps no state besides that thread.
 */
package app.reflect

/** Ends the scanning service's BLE looper thread from inside it, after the tasks queued before. */
class ScanHolderTask(private val looperThread: LooperThread) : Runnable {
    override fun run() {
        looperThread.cancel()
    }
}
