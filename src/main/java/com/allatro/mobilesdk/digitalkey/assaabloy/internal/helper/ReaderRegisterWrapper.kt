package com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper

import android.content.Context
import app.reflect.EventBridge
import app.reflect.EventBus
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.hce.HceConnectionEvent

/**
 * Hands the reader connection events the engine posts on its [EventBus] to one listener while
 * registered. The NFC (HCE) channel posts [HceConnectionEvent]s: an opened connection reaches the
 * listener; a closed one carries no opening verdict, so it is not handed on.
 */
internal class ReaderRegisterWrapper {
    private var bridge: EventBridge<ReaderConnectionListener>? = null

    fun register(context: Context, listener: ReaderConnectionListener) {
        unregister()
        bridge = EventBridge(context, HceConnectionEvent::class.java, object : EventBridge.EventReceivedCallback<ReaderConnectionListener> {
            override fun eventReceived(listener: ReaderConnectionListener, event: Any) {
                if ((event as HceConnectionEvent).type == ReaderConnectionEventType.OPENED) {
                    listener.onReaderConnectionOpened(null, null)
                }
            }
        }).apply { registerReceiver(listener) }
    }

    fun unregister() {
        bridge?.unregisterReceiver()
        bridge = null
    }
}
