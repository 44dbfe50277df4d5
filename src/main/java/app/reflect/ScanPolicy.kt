package app.reflect

/** Told how many readers the scan sees: the first one, some present, none, or all of them gone. */
interface ScanPolicy {
    fun onFirstDevice()

    fun onDevicesPresent()

    fun onNoDevices()

    fun onAllDevicesExpired()
}
