/*
 * Binds the attribute queue to the attributes_tasks table and pairs it with a one-time task that
 * holds a new consumer and a new job, so every instance works on the same stored queue.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.queue.QueueManger;
import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;

/** The queue of attribute operations, worked off by AttributesJob. */
public class AttributesQueueManager extends QueueManger {
    public AttributesQueueManager(Context context) {
        super(context, new TasksQueue(context, AttributesTasksTable.TABLE_NAME,
                new MceSdkOneTimeTask(new AttributesQueueConsumer(), new AttributesJob()) { }));
    }
}
