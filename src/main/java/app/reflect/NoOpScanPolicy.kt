package app.reflect

/** A [ScanPolicy] that ignores every report: the central controller's listener until one is set. */
class NoOpScanPolicy private constructor() : ScanPolicy {
    override fun onFirstDevice() {}
    override fun onDevicesPresent() {}
    override fun onNoDevices() {}
    override fun onAllDevicesExpired() {}
    override fun onNoReadersInRange() {}
    override fun onScanPolicyChanged() {}

    companion object {
        @JvmField
        val INSTANCE = NoOpScanPolicy()
    }
}
