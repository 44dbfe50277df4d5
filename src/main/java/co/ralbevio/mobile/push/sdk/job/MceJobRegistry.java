/*
 * Keeps one JSON entry per job class name in the SDK preferences, holding the latest run id, the
 * backoff step and the expected run time, plus an in-memory set of ids now running. Each mutating
 * method changes the shared JSON object and at once writes the whole object back with save, all
 * under the instance lock. The running set is not stored, so it starts empty in every process.
 */
package co.ralbevio.mobile.push.sdk.job;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per job class: the id of the one run that may start, the retry backoff step and the time it is
 * expected. Kept in the SDK preferences; the ids of runs in progress are kept in memory.
 */
public class MceJobRegistry {
    private static final String TAG = "MceJobRegistry";
    private static final String PREF_KEY = "MceJobRegistry";
    private static final String ID = "id";
    private static final String BACKOFF = "backoff";
    private static final String SCHEDULED = "scheduled";
    /** Retry delays in minutes, one step further per failure. */
    private static final long[] BACKOFF_MINUTES = {0, 1, 2, 5, 10, 30, 60};

    private static MceJobRegistry instance;

    private final JSONObject entries;
    /**
     * Synchronized on its own, so jobStarted, jobFinished and isDuplicate work without the
     * instance lock.
     */
    private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());

    private MceJobRegistry(Context context) {
        JSONObject stored;
        try {
            stored = new JSONObject(Preferences.getString(context, PREF_KEY, "{}"));
        } catch (JSONException e) {
            // Stored text that is not valid JSON is discarded and the registry starts empty,
            // losing all ids and backoff steps.
            Logger.e(TAG, "Dropping unreadable job registry", e);
            stored = new JSONObject();
        }
        entries = stored;
    }

    public static synchronized MceJobRegistry getInstance(Context context) {
        if (instance == null) {
            // The application context is used because the instance lives for the whole process.
            instance = new MceJobRegistry(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates and attaches an empty entry when the class has none, so callers can put into it and
     * have the change kept.
     */
    private JSONObject entry(String jobClass) throws JSONException {
        JSONObject entry = entries.optJSONObject(jobClass);
        if (entry == null) {
            entry = new JSONObject();
            entries.put(jobClass, entry);
        }
        return entry;
    }

    private void save(Context context) {
        Preferences.setString(context, PREF_KEY, entries.toString());
    }

    public synchronized String getJobId(String jobClass) {
        JSONObject entry = entries.optJSONObject(jobClass);
        // isNull is true for both a missing id and a JSON null, and both give null.
        return entry == null || entry.isNull(ID) ? null : entry.optString(ID);
    }

    public synchronized void replaceId(Context context, String jobClass, String jobId) {
        try {
            entry(jobClass).put(ID, jobId);
            save(context);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store job id for " + jobClass, e);
        }
    }

    public void jobStarted(String jobId) {
        running.add(jobId);
    }

    public void jobFinished(String jobId) {
        running.remove(jobId);
    }

    /** True while a run with this id is already in progress. */
    public boolean isDuplicate(Context context, String jobId) {
        return running.contains(jobId);
    }

    public synchronized void increaseBackoff(Context context, String jobClass) {
        try {
            JSONObject entry = entry(jobClass);
            // Advances one step and stops at the last index: after six failures the step stays at
            // 6, which is 60 minutes.
            entry.put(BACKOFF, Math.min(entry.optInt(BACKOFF, 0) + 1, BACKOFF_MINUTES.length - 1));
            save(context);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store backoff for " + jobClass, e);
        }
    }

    /** The current retry delay in minutes; 0 before the first failure. */
    public synchronized long getCurrentBackoff(String jobClass) {
        JSONObject entry = entries.optJSONObject(jobClass);
        // The stored step indexes BACKOFF_MINUTES directly; a class without an entry uses step 0.
        return BACKOFF_MINUTES[entry == null ? 0 : entry.optInt(BACKOFF, 0)];
    }

    public synchronized void setScheduledTime(Context context, String jobClass, long time) {
        try {
            entry(jobClass).put(SCHEDULED, time);
            save(context);
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store scheduled time for " + jobClass, e);
        }
    }

    public synchronized long getScheduledTime(String jobClass) {
        JSONObject entry = entries.optJSONObject(jobClass);
        return entry == null ? 0 : entry.optLong(SCHEDULED, 0);
    }

    public synchronized List<String> getJobClasses() {
        List<String> classes = new ArrayList<>();
        // Copied into a list so callers can remove entries while looping over the result.
        for (java.util.Iterator<String> it = entries.keys(); it.hasNext(); ) {
            classes.add(it.next());
        }
        return classes;
    }

    public synchronized void clearEntry(Context context, String jobClass) {
        entries.remove(jobClass);
        save(context);
    }

    /** Forgets every job and cancels all of the app's scheduled jobs. */
    public synchronized void clear(Context context) {
        // Removes through the copied list, so the keys iterator of entries is not in use during
        // removal.
        for (String jobClass : getJobClasses()) {
            entries.remove(jobClass);
        }
        running.clear();
        save(context);
        MceJobService.clearAllJobs(context);
    }
}
