/*
 * Implements QueueEventsClient with a single delegation: every event goes to
 * EventsManager.addEvent with its third argument fixed to false.
 */
package co.ralbevio.mobile.push.sdk.events;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.api.event.QueueEventsClient;

/** Puts events on the events queue. */
public class QueueEventsClientImpl implements QueueEventsClient {
    @Override
    public void sendEvent(Context context, Event event) {
        EventsManager.addEvent(context, event, false);
    }
}
