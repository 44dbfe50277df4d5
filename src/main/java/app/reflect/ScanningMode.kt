/*
 * Two modes, plus a switcher interface whose mutable property implementers must back with storage
 * or accessors.
 */
package app.reflect

/** Whether the central controller scans for an app in the foreground or in the background. */
enum class ScanningMode { FOREGROUND, BACKGROUND }

/** Holds the central controller's current [ScanningMode]. */
interface ScanningModeSwitcher {
    var scanningMode: ScanningMode
}
