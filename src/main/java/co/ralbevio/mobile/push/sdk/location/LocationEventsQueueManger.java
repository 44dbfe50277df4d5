/*
 * Binds the location events table to a TasksQueue whose one-time task pairs
 * LocationEventsIntentService with LocationEventsJob; sendLocationEvent and the service each
 * create one to reach that queue.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;

/** The queue of location events, worked off by LocationEventsJob. */
public class LocationEventsQueueManger extends QueueManger {
    public LocationEventsQueueManger(Context context) {
        super(context, new TasksQueue(context, LocationEventsTasksTable.TABLE_NAME,
                new MceSdkOneTimeTask(new LocationEventsIntentService(), new LocationEventsJob()) { }));
    }
}
