/*
 * Sends events immediately, without the queue. One static single-thread worker, shared by all
 * instances, runs each send in submission order, and the outcome goes to the callback on the
 * chosen executor.
 */
package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.OperationCallback;
import co.ralbevio.mobile.push.sdk.api.OperationResult;
import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.event.EventsClient;
import co.ralbevio.mobile.push.sdk.util.MainThreadExecutor;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Sends events now on a worker thread and reports through the callback on the given executor. */
public class EventsClientImpl implements EventsClient {
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private final Executor callbackExecutor;

    public EventsClientImpl(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    public EventsClientImpl(boolean callbackOnMainThread) {
        // Without the main thread, callbacks are queued on the same worker thread, behind any
        // sends already waiting there.
        this(callbackOnMainThread ? new MainThreadExecutor() : WORKER);
    }

    @Override
    public void sendEvents(final Context context, final List<Event> events, final OperationCallback<List<Event>> callback) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final OperationResult result = EventsManager.sendEvents(context, events);
                // A null callback still sends. Failures are only reported and never queued for
                // retry here.
                if (callback != null) {
                    callbackExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The same list goes to both methods; OperationResult decides which
                            // one runs.
                            if (result.isSuccess()) {
                                callback.onSuccess(events, result);
                            } else {
                                callback.onFailure(events, result);
                            }
                        }
                    });
                }
            }
        });
    }
}
