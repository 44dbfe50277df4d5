/*
 * Two callbacks; onReaderConnecting receives the attempt count as an int.
 */
package app.reflect

/** Told when a scan cycle ends and when a reader's connection is being made (with the connection attempt). */
interface ScanCycleCallback {
    fun onScanCycleEnded()

    fun onReaderConnecting(attempt: Int)
}
