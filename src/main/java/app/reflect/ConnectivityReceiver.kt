package app.reflect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Receives state broadcasts and reports them to a [Listener].
 *
 * This class is a wrapper around Broadcast Receiver that does the following:
 *  * Manages the registration and unregistration of the receiver.
 *  * Provides a [Listener] interface for reporting state changes.
 */
class ConnectivityReceiver(
    private val context: Context,
    private val listener: Listener
) : BroadcastReceiver() {
    companion object {
        const val CONNECTIVITY_READY = 1
        const val CONNECTIVITY_DOWN = 3
    }

    private var isRegistered = false

    /**
     * Receives state changes and calls [Listener.onConnected] for state 1 and
     * [Listener.onDisconnected] for state 3; the state defaults to 1 when the extra is missing.
     */
    override fun onReceive(context: Context?, intent: Intent) {
        if (intent.action == u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                "",
                (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093eff.toInt()).toChar(),
                (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x980404ca.toInt()).toChar()
            )
        ) {
            val connectivityState = intent.getIntExtra(
                u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                    "",
                    (u3bfu3bfu3bfu3aeu3bfu3bfu3bf.ГГ0413Г0413Г0413() xor 0xba093e4e.toInt()).toChar(),
                    (u3bfu3aeu3bfu3bfu3bfu3bfu3bf.ГГГ0413ГГ0413() xor 0x980404ca.toInt()).toChar()
                ),
                CONNECTIVITY_READY
            )
            when (connectivityState) {
                CONNECTIVITY_READY -> listener.onConnected()
                CONNECTIVITY_DOWN -> listener.onDisconnected()
            }
        }
    }

    /**
     * Registers this receiver if it is not registered yet.
     *
     * An [IllegalArgumentException] thrown during registration is caught and ignored.
     */
    fun register() {
        if (!isRegistered) {
            try {
                context.registerReceiver(this, createFilter())
                isRegistered = true
            } catch (ignored: IllegalArgumentException) {
            }
        }
    }

    /**
     * Unregisters this receiver if it is registered.
     *
     * An [IllegalArgumentException] thrown during unregistration (such as if the receiver is not
     * registered) is caught and ignored.
     */
    fun unregister() {
        if (isRegistered) {
            try {
                context.unregisterReceiver(this)
                isRegistered = false
            } catch (ignored: IllegalArgumentException) {
            }
        }
    }

    private fun createFilter(): IntentFilter {
        return IntentFilter().apply {
            addAction(
                u3d6u3d2u3d6u3d2u3d6u3d6u3d6.ѫѫѫ046B046Bѫ046B(
                    "",
                    (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() xor 0x4cdef909).toChar(),
                    (u3bfu3bfu3aeu3bfu3bfu3bfu3bf.ГГ04130413ГГ0413() xor 0x4cdef9a2).toChar()
                )
            )
        }
    }

    interface Listener {
        fun onConnected()
        fun onDisconnected()
    }
}
