/*
 * Passes events from an EventBus to one listener at a time. Registering a listener also subscribes
 * this bridge for the given event class. Each event then goes to the callback along with that
 * listener until the listener is unregistered.
 */
package app.reflect

import android.content.Context

import com.assaabloy.mobilekeys.api.EventReceiver

open class EventBridge<ListenerType>(
    context: Context,
    private val eventClass: Class<*>,
    private val callback: EventReceivedCallback<ListenerType>
) : EventReceiver {
    private var listener: ListenerType? = null
    private val registry: EventBus = EventBus.getInstance(context.applicationContext)

    /**
     * Events that arrive while no listener is set are dropped, not queued.
     */
    override fun onEvent(event: Any) {
        listener?.let {
            callback.eventReceived(it, event)
        }
    }

    open fun registerReceiver(listener: ListenerType) {
        this.listener = listener
        registry.register(this, eventClass)
    }

    /**
     * Clearing the listener first makes onEvent ignore any event still delivered after this call.
     */
    open fun unregisterReceiver() {
        listener = null
        registry.unregister(this, eventClass)
    }

    interface EventReceivedCallback<T> {
        fun eventReceived(listener: T, event: Any)
    }
}
