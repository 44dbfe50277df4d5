/*
 * Sends every event through one BleSessionHandle. open() dispatches this object itself, and
 * execute() dispatches the given BLE session report. Calling start() or notifyConnected() before
 * open() gives the receiver a nonzero startedAt. Without that call, startedAt stays 0.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.BleSessionReport

/**
 * Reports one reader connection (an NFC transaction) to the engine's analytics hub: [start] when the
 * reader's first command is answered, [open] when the connection's events are handed on at its end. A BLE
 * reader connection starts at [notifyConnected]; [execute] hands on the session's report at its end.
 */
class ApduCommand2(private val reporter: BleSessionHandle) {
    /** When the connection started (ms), 0 before. */
    var startedAt = 0L
        private set

    fun start() {
        startedAt = System.currentTimeMillis()
    }

    fun open() {
        reporter.dispatch(this)
    }

    fun notifyConnected() = start()

    fun execute(report: BleSessionReport, sessionId: Long) {
        reporter.dispatch(report)
    }
}
