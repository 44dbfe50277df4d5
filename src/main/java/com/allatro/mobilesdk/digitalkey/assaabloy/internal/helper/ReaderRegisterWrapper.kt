/*
 * Holds at most one listener at a time: register first drops any earlier bridges, then subscribes
 * two EventBridges, one per event class. unregister detaches both and does nothing when nothing is
 * registered.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper

import android.content.Context
import app.reflect.ConnectionEvent
import app.reflect.EventBridge
import app.reflect.EventBus
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

/**
 * Hands the reader connection events the engine posts on its [EventBus] to one listener while
 * registered. The NFC (HCE) channel posts [HceConnectionEvent]s: an opened connection reaches the
 * listener; a closed one carries no opening verdict, so it is not handed on. A BLE reader session
 * posts [ConnectionEvent]s: opened, closed with its [com.assaabloy.mobilekeys.api.ble.OpeningResult],
 * or failed with its status, each handed on as such.
 */
internal class ReaderRegisterWrapper {
    /**
     * Bridge for the HCE events; null while nothing is registered.
     */
    private var bridge: EventBridge<ReaderConnectionListener>? = null
    /**
     * Bridge for the BLE connection events; null while nothing is registered.
     */
    private var bleBridge: EventBridge<ReaderConnectionListener>? = null

    fun register(context: Context, listener: ReaderConnectionListener) {
        // Clears earlier bridges first, so calling register again never leaves the old listener
        // subscribed.
        unregister()
        // The callback receives the listener given to registerReceiver, which is the one passed to
        // register.
        bridge = EventBridge(context, HceConnectionEvent::class.java, object : EventBridge.EventReceivedCallback<ReaderConnectionListener> {
            override fun eventReceived(listener: ReaderConnectionListener, event: Any) {
                // Only OPENED is handed on, with null for both reader and opening type, so
                // listeners must accept nulls on this path.
                if ((event as HceConnectionEvent).type == ReaderConnectionEventType.OPENED) {
                    listener.onReaderConnectionOpened(null, null)
                }
            }
        }).apply { registerReceiver(listener) }
        bleBridge = EventBridge(context, ConnectionEvent::class.java, object : EventBridge.EventReceivedCallback<ReaderConnectionListener> {
            override fun eventReceived(listener: ReaderConnectionListener, event: Any) {
                val connection = event as ConnectionEvent
                // Each type maps to one callback: CLOSED passes its openingResult, FAILED its
                // openingStatus, OPENED its openingType.
                when (connection.type) {
                    ConnectionEvent.Type.OPENED -> listener.onReaderConnectionOpened(connection.reader, connection.openingType)
                    ConnectionEvent.Type.CLOSED -> listener.onReaderConnectionClosed(connection.reader, connection.openingResult)
                    ConnectionEvent.Type.FAILED -> listener.onReaderConnectionFailed(connection.reader, connection.openingType, connection.openingStatus)
                }
            }
        }).apply { registerReceiver(listener) }
    }

    fun unregister() {
        // Each bridge is unregistered before its field is cleared, so no receiver stays attached
        // after its reference is dropped.
        bridge?.unregisterReceiver()
        bridge = null
        bleBridge?.unregisterReceiver()
        bleBridge = null
    }
}
