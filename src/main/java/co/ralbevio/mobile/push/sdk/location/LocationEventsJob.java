/*
 * Job that lets QueueJob work the location events queue, giving it one LocationEventsIntentService
 * instance for the life of the job object.
 */
package co.ralbevio.mobile.push.sdk.location;

import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;
import co.ralbevio.mobile.push.sdk.wi.QueueJob;

/** Runs the head of the location events queue through LocationEventsIntentService. */
public class LocationEventsJob extends QueueJob {
    private final LocationEventsIntentService listener = new LocationEventsIntentService();

    @Override
    protected QueueAlarmListener getListener() {
        return listener;
    }
}
