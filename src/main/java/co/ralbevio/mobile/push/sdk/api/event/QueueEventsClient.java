/*
 * Queues one event for later sending, with no result reported back.
 */
package co.ralbevio.mobile.push.sdk.api.event;

import android.content.Context;

public interface QueueEventsClient {
    void sendEvent(Context context, Event event);
}
