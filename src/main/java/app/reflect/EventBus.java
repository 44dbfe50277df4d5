/*
 * Delivers posted events to receivers on the main thread, matched by the event's exact runtime
 * class. post only queues an event if a receiver set exists for its class, wrapping it in an
 * EventMessage sent to a handler bound to the main looper. BusHandler then calls dispatchMessage,
 * which runs deliver to look the receivers up again and call each one's onEvent. The static
 * receivers map is shared by every caller and guarded by synchronizing on the map itself, while
 * the single instance is created lazily under lock.
 */
package app.reflect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.assaabloy.mobilekeys.api.EventReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lightweight event bus that dispatches events to registered receivers on the main thread.
 * Supports typed registration: receivers are only notified for events matching their registered class.
 */
public class EventBus {
    private static final Logger logger = LoggerFactory.getLogger(EventBus.class);
    private final Handler handler;
    private static EventBus instance;
    private static final Object lock = new Object();
    /**
     * Lookup uses getClass, so an event of a subclass of a registered type reaches no receiver.
     */
    private static final Map<Class<?>, Set<EventReceiver>> receivers = new HashMap<>();


    private static class EventMessage {
        public Object event;

        private EventMessage() {
        }
    }

    private class BusHandler extends Handler {
        public BusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Runs on the main thread; when no receiver is left for the event's class, the message
            // falls through to the base Handler.
            if (EventBus.dispatchMessage(EventBus.this, (EventMessage) message.obj)) {
                //dont pass it on; already delivered
            } else {
                //fallback
                super.handleMessage(message);
            }

        }
    }

    private boolean deliver(EventMessage message) {
        synchronized (receivers) {
            // Receivers are looked up again here because they may have unregistered between post
            // and this dispatch.
            Set<EventReceiver> selected = receivers.get(message.event.getClass());
            boolean delivered = false;

            if (selected == null || selected.isEmpty()) {
                //skip. no interest
            } else {
                // Iterating a copy lets onEvent register or unregister without a
                // ConcurrentModificationException, and the map's lock is reentrant, so such calls
                // on this thread do not block.
                List<EventReceiver> iter = new ArrayList<>(selected);
                // results unused
                message.event.getClass().getSimpleName();
                Integer.valueOf(receivers.size());
                for (EventReceiver next : iter) {
                    next.onEvent(message.event);
                    delivered = true;
                }

            }
            return delivered;
        }
    }

    public static boolean dispatchMessage(EventBus bus, EventMessage message) {
        return bus.deliver(message);
    }

    private EventBus(Context context) {
        // events are delivered on the main thread
        handler = new BusHandler(context.getMainLooper());
    }

    /**
     * The first caller's application context fixes the looper; contexts passed on later calls are
     * ignored.
     */
    public static EventBus getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new EventBus(context.getApplicationContext());
            }
            return instance;
        }

    }

    public void unregister(EventReceiver receiver, Class<?> type) {
        synchronized (receivers) {
            Set<EventReceiver> registered = receivers.get(type);
            if (registered != null) {
                registered.remove(receiver);
                // Removing empty sets keeps post's null check equivalent to having at least one
                // receiver.
                if (registered.isEmpty()) {
                    receivers.remove(type);
                }
            }
        }
    }

    public void register(EventReceiver receiver, Class<?> type) {
        synchronized (receivers) {
            Set<EventReceiver> related = receivers.get(type);
            if (related == null) {
                related = new HashSet<>();
                receivers.put(type, related);
            }
            related.add(receiver);
        }
    }

    public void post(Object object) {
        synchronized (receivers) {
            // A null event throws here, and an event with no registered receiver is dropped
            // without being queued.
            Set<EventReceiver> selected = receivers.get(object.getClass());
            if (selected != null) {
                EventMessage message = new EventMessage();
                message.event = object;
                Message cMsg = handler.obtainMessage(0, message);
                handler.sendMessage(cMsg);
            }
        }
    }

}
