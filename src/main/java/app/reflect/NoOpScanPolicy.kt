/*
 * A single shared ModeListener whose every callback does nothing, reached through INSTANCE. The
 * private constructor keeps INSTANCE the only object, and @JvmField lets Java read it as a plain
 * static field.
 */
package app.reflect

/** A listener that ignores every report: the central controller's listener until one is set. */
class NoOpScanPolicy private constructor() : BluetoothModeState.ModeListener {
    override fun onFirstDevice() {}
    override fun onDevicesPresent() {}
    override fun onNoDevices() {}
    override fun onAllDevicesExpired() {}
    override fun onNoReadersInRange() {}
    override fun onScanPolicyChanged() {}
    override fun refreshReaders() {}
    override fun notifyListener() {}

    companion object {
        @JvmField
        val INSTANCE = NoOpScanPolicy()
    }
}
