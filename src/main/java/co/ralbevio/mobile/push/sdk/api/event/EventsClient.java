/*
 * Sends events now; the callback's operation argument is the list of events that was sent.
 */
package co.ralbevio.mobile.push.sdk.api.event;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.OperationCallback;

import java.util.List;

/**
 * Sends events to the server now and reports the result through the callback.
 */
public interface EventsClient {
    void sendEvents(Context context, List<Event> events, OperationCallback<List<Event>> callback);
}
