/*
 * Runs the items of one TasksQueue in order through MceSdkTaskScheduler, passing the queue's task
 * and the head item's extras. Only the caller's success() or failed() moves the queue forward or
 * reschedules it. The last clear time is a separate static preference, not tied to any one queue.
 */
package co.ralbevio.mobile.push.sdk.queue;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.job.MceJobRegistry;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Map;

/**
 * Works off a TasksQueue one item at a time: the queue's task runs the head item, then reports
 * success (the item leaves, the next one starts) or failure (the head is retried after a backoff).
 */
public class QueueManger {
    private static final String TAG = "QueueManger";
    private static final String LAST_CLEAR_TIME = "queueLastClearTime";

    private final Context context;
    private final TasksQueue queue;

    public QueueManger(Context context, TasksQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    public static void setLastClearTime(Context context, long time) {
        Preferences.setLong(context, LAST_CLEAR_TIME, time);
    }

    public static long getLastClearTime(Context context) {
        // Zero when no clear time was ever stored.
        return Preferences.getLong(context, LAST_CLEAR_TIME, 0);
    }

    /** Queues an item; the task starts at once when the queue was idle. */
    public void addToQueue(Map<String, String> extras) {
        // Locks the same monitor as TasksQueue's synchronized methods, so the add and the size
        // check happen together.
        synchronized (queue) {
            queue.add(extras);
            // A size of one after the add means the queue was empty and no task was running.
            // Otherwise, the running item's success or failure starts the next one.
            if (queue.size() == 1) {
                MceSdkTaskScheduler.startQueuedTask(context, queue.getTask(), queue.peek(), false);
            }
        }
    }

    public void success() {
        queue.removeHead();
        // A success ends the retry backoff of the queue's job.
        MceJobRegistry.getInstance(context).clearEntry(context, queue.getTask().getJob().getClass().getName());
        Map<String, String> next = queue.peek();
        Logger.d(TAG, "Queue item done, next: " + next);
        if (next != null) {
            // An empty queue stops here, and the next addToQueue starts the task again.
            MceSdkTaskScheduler.startQueuedTask(context, queue.getTask(), next, false);
        }
    }

    public void failed() {
        Map<String, String> head = queue.peek();
        Logger.d(TAG, "Queue item failed, retrying: " + head);
        if (head != null) {
            // The head stays in place and is scheduled again with the retry flag set; with an
            // empty queue, nothing is scheduled.
            MceSdkTaskScheduler.startQueuedTask(context, queue.getTask(), head, true);
        }
    }

    public int size() {
        return queue.size();
    }

    public void clearQueue() {
        queue.clear();
        // Also cancels the scheduled task, so no run of the old head follows the clear.
        MceSdkTaskScheduler.cancelQueuedTask(context, queue.getTask());
    }
}
