/*
 * Holds at most one ModeListener and forwards mode changes and resets to it; while none is set,
 * dispatches do nothing.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

open class ModeNotifier {
    private var listener: ModeListener? = null

    fun dispatchReset() {
        listener?.onReset()
    }

    fun clearListener() {
        listener = null
    }

    fun dispatchModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        listener?.onModeChanged(oldMode, newMode)
    }

    /**
     * Replaces any earlier listener, so only one receives events.
     */
    fun setListener(newListener: ModeListener) {
        listener = newListener
    }

    interface ModeListener {
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)
        fun onReset()
    }
}
