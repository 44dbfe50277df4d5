/*
 * QueueJob for the events queue; each job instance keeps one EventsAlarmListener and returns it on
 * every getListener call.
 */
package co.ralbevio.mobile.push.sdk.events;

import co.ralbevio.mobile.push.sdk.wi.QueueAlarmListener;
import co.ralbevio.mobile.push.sdk.wi.QueueJob;

/** Runs the head of the events queue through EventsAlarmListener. */
public class EventsJob extends QueueJob {
    private final EventsAlarmListener listener = new EventsAlarmListener();

    @Override
    protected QueueAlarmListener getListener() {
        return listener;
    }
}
