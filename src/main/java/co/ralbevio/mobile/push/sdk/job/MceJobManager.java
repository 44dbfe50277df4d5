/*
 * Static entry points that schedule, cancel and tidy SDK jobs by pairing MceJobRegistry with
 * MceJobService. Each schedule writes a fresh random id for the job class to the registry before
 * passing the same id to the service. One-time jobs use the registry's backoff step to pick
 * between running now and running later, and increaseBackoff advances that step. cancel and
 * validateJobs treat the hashCode of a registry id as its JobScheduler id.
 */
package co.ralbevio.mobile.push.sdk.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;

import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Schedules SDK jobs through MceJobService. Each schedule gets a fresh id that the registry keeps
 * as the only one allowed to run, so an older pending copy of the same job is dropped.
 */
public class MceJobManager {
    private static final String TAG = "MceJobManager";

    /**
     * Turns a Bundle into string parameters: a null bundle gives null, each non-null value becomes
     * String.valueOf of it (an Integer 3 becomes "3"), and null values stay null.
     */
    private static Map<String, String> toParameters(Bundle extras) {
        if (extras == null) {
            return null;
        }
        Map<String, String> parameters = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            parameters.put(key, value == null ? null : String.valueOf(value));
        }
        return parameters;
    }

    /** Runs the job now, or after the registry's backoff when earlier runs failed. */
    public static void scheduleOneTimeJob(Context context, MceSdkOneTimeJob job, Bundle extras) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        String jobClass = job.getClass().getName();
        String jobId = UUID.randomUUID().toString();
        registry.replaceId(context, jobClass, jobId);
        // Backoff is in minutes and is turned into milliseconds as a long; at step 3 it is 5
        // minutes, giving 5 * 60 * 1000 = 300000 ms. A backoff of 0, the value before any failure,
        // takes the immediate path.
        long backoffMinutes = registry.getCurrentBackoff(jobClass);
        if (backoffMinutes > 0) {
            MceJobService.scheduleForLater(context, job.getClass(), toParameters(extras), backoffMinutes * 60 * 1000, jobId);
        } else {
            MceJobService.scheduleForNow(context, job.getClass(), toParameters(extras), jobId);
        }
    }

    /** Runs the job now; each run schedules the next one its interval later. */
    public static void scheduleRepeatingJob(Context context, MceSdkRepeatingJob job, Bundle extras, boolean isConnectionTask) {
        String jobId = UUID.randomUUID().toString();
        MceJobRegistry.getInstance(context).replaceId(context, job.getClass().getName(), jobId);
        Logger.d(TAG, "Scheduling repeating job " + job.getClass().getName() + " (connection task: " + isConnectionTask + ")", "Task");
        MceJobService.scheduleForNow(context, job.getClass(), toParameters(extras), jobId);
    }

    public static void cancel(Context context, Class jobClass) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        // Without a stored id nothing is cancelled on the platform, but the entry is still cleared
        // below.
        String jobId = registry.getJobId(jobClass.getName());
        if (jobId != null) {
            ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(jobId.hashCode());
        }
        registry.clearEntry(context, jobClass.getName());
    }

    public static void increaseBackoff(Context context, Class jobClass) {
        MceJobRegistry.getInstance(context).increaseBackoff(context, jobClass.getName());
    }

    /**
     * Drops registry entries whose run the platform no longer holds and that are not running, once
     * their expected time has passed; such a run was lost and would otherwise block nothing but
     * stay listed.
     */
    public static void validateJobs(Context context) {
        MceJobRegistry registry = MceJobRegistry.getInstance(context);
        Set<Integer> pending = new HashSet<>();
        // Collects the platform ids of every pending job the app has, to compare against the hash
        // of each registry id.
        for (JobInfo info : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            pending.add(info.getId());
        }
        long now = System.currentTimeMillis();
        for (String jobClass : registry.getJobClasses()) {
            String jobId = registry.getJobId(jobClass);
            // An entry counts as lost when it has no id, or when its id is neither pending on the
            // platform nor marked running in this process.
            boolean lost = jobId == null
                    || (!pending.contains(jobId.hashCode()) && !registry.isDuplicate(context, jobId));
            // A missing scheduled time reads as 0, so a lost entry without one is always overdue
            // and dropped.
            if (lost && registry.getScheduledTime(jobClass) < now) {
                Logger.d(TAG, "Dropping lost job entry " + jobClass, "Task");
                registry.clearEntry(context, jobClass);
            }
        }
    }
}
