/*
 * Turns task objects into job-manager calls. Each start method copies the optional string
 * parameters into a Bundle and passes the task's job to MceJobManager; the cancel methods pass
 * only the job's class. Every method catches any Exception and logs it with the task's class, so
 * scheduling failures do not propagate to the caller. startQueuedTask adds a backoff increase
 * before startOneTimeTask when retrying.
 */
package co.ralbevio.mobile.push.sdk.task;

import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.job.MceJobManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.Map;

public class MceSdkTaskScheduler {

    public static final String JOB_BUNDLE_EXTRA = "co.ralbevio.mobile.push.WakefulIntentService";

    private static final String TAG = "MceSdkTaskScheduler";

    /** Starts a one-time task that occurs immediately. */
    public static void startOneTimeTask(final Context ctx, final MceSdkOneTimeTask task, final Map<String, String> params,
            boolean showWakeLock) {

        try {
            // Extras to send along with alarm
            Bundle extras = null;
            // A null map leaves extras null rather than creating an empty Bundle. Each entry
            // becomes a String extra under the same key, e.g. {"id": "7"} gives getString("id") ==
            // "7".
            if (params != null) {
                extras = new Bundle();
                for (String key : params.keySet()) {
                    extras.putString(key, params.get(key));
                }
            }

            // Any exception from copying or scheduling lands in the catch below, which logs it and
            // returns normally.
            MceJobManager.scheduleOneTimeJob(ctx, task.getJob(), extras);

        } catch (Exception ex) {

            Logger.e(TAG, "Failed to start one time job " + task.getClass(), ex);
        }
    }

    /**
     * Starts a repeating task that occurs in the future, either from a previous execution, or
     * starting now
     */
    public static void startRepeatingTask(final Context ctx, final MceSdkRepeatingTask task,
            final Map<String, String> params, boolean isConnectionTask) {

        try {

            // Extras to send along with alarm, as for one-time tasks
            Bundle extras = null;
            if (params != null) {
                extras = new Bundle();
                for (String key : params.keySet()) {
                    extras.putString(key, params.get(key));
                }
            }

            // isConnectionTask is passed through unchanged to the job manager.
            MceJobManager.scheduleRepeatingJob(ctx, task.getJob(), extras, isConnectionTask);

        } catch (Exception ex) {

            Logger.e(TAG, "Failed to start repeating job " + task.getClass(), ex);
        }
    }

    public static void cancel(final Context ctx, final MceSdkRepeatingTask task) {

        try {
            // Cancellation passes the job's class, not the job instance.
            MceJobManager.cancel(ctx, task.getJob().getClass());

        } catch (Exception ex) {

            Logger.e(TAG, "Failed to cancel repeating job " + task.getClass(), ex);
        }

    }

    public static void startQueuedTask(final Context ctx, final MceSdkOneTimeTask task,
            final Map<String, String> params,
            boolean retry) {

        try {
            // On retry, the backoff for this job class is raised before the job is scheduled
            // again. The wake-lock flag is false on retry and true otherwise. startOneTimeTask
            // already catches its own exceptions, so this catch mainly covers increaseBackoff.
            if (retry) {
                MceJobManager.increaseBackoff(ctx, task.getJob().getClass());
                MceSdkTaskScheduler.startOneTimeTask(ctx, task, params, false);

            } else {
                MceSdkTaskScheduler.startOneTimeTask(ctx, task, params, true);
            }

        } catch (Exception ex) {

            Logger.e(TAG, "Failed to starting queued job " + task.getClass(), ex);
        }
    }

    public static void cancelQueuedTask(final Context ctx, final MceSdkOneTimeTask task) {

        try {
            // Cancels by job class, the same way cancel does for repeating tasks.
            MceJobManager.cancel(ctx, task.getJob().getClass());

        } catch (Exception ex) {

            Logger.e(TAG, "Failed to starting queued job " + task.getClass(), ex);
        }
    }

}
