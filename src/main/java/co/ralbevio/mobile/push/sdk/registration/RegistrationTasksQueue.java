/*
 * Persistent queue of registration calls, kept in the registration_tasks table. It is backed by a
 * one-time task that pairs the alarm service with RegistrationJob, either of which works the queue
 * off.
 */
package co.ralbevio.mobile.push.sdk.registration;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.queue.TasksQueue;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;

/** The queue of registration calls, worked off by RegistrationJob. */
public class RegistrationTasksQueue extends TasksQueue {
    public RegistrationTasksQueue(Context context) {
        super(context, RegistrationTasksTable.TABLE_NAME,
                new MceSdkOneTimeTask(new RegistrationIntentService(), new RegistrationJob()) { });
    }
}
