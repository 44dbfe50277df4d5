/*
 * Comparing b against a reverses the natural order, so an RSSI of -40 comes before -70.
 */
package app.reflect

/** Orders scanned devices by signal, strongest first. */
class DeviceComparator : Comparator<ScanDevice> {
    override fun compare(a: ScanDevice, b: ScanDevice): Int =
        b.signalFilter.currentRssi().compareTo(a.signalFilter.currentRssi())
}
