/*
 * Six callbacks with no arguments and no results. None has a default body, so an implementer must
 * define all of them.
 */
package app.reflect

/**
 * Told how many readers the scan sees: the first one, some present, none, or all of them gone; also when
 * none is in range any more and when the scan policy changes.
 */
interface ScanPolicy {
    fun onFirstDevice()

    fun onDevicesPresent()

    fun onNoDevices()

    fun onAllDevicesExpired()

    fun onNoReadersInRange()

    fun onScanPolicyChanged()
}
