/*
 * Each instance owns one table name and the task that consumes it, and all instances share one
 * lazily created database helper. Items go in as JSON text and come out as string maps, oldest
 * first by autoincrement id. Instance methods synchronize on the queue, which is the same lock
 * QueueManger takes in addToQueue.
 */
package co.ralbevio.mobile.push.sdk.queue;

import android.content.ContentValues;
import android.content.Context;

import co.ralbevio.mobile.push.sdk.api.db.SdkDatabaseCursor;
import co.ralbevio.mobile.push.sdk.db.android.AndroidDatabaseOpenHelperWrapper;
import co.ralbevio.mobile.push.sdk.task.MceSdkOneTimeTask;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A first-in first-out queue of extras maps kept in one table of the SDK database "mce3x", with
 * the task that works it off.
 */
public class TasksQueue {
    private static final String TAG = "TasksQueue";
    /**
     * Shared by every queue and created on first use.
     */
    private static AndroidDatabaseOpenHelperWrapper.DatabaseHelper helper;

    private final Context context;
    private final String table;
    private final MceSdkOneTimeTask task;

    public TasksQueue(Context context, String table, MceSdkOneTimeTask task) {
        // Keeping the application context avoids holding an Activity for the life of the queue and
        // of the static helper.
        this.context = context.getApplicationContext();
        this.table = table;
        this.task = task;
    }

    private static synchronized AndroidDatabaseOpenHelperWrapper.DatabaseHelper helper(Context context) {
        if (helper == null) {
            helper = new AndroidDatabaseOpenHelperWrapper.DatabaseHelper(context);
        }
        return helper;
    }

    public MceSdkOneTimeTask getTask() {
        return task;
    }

    public synchronized void add(Map<String, String> extras) {
        ContentValues values = new ContentValues();
        // Null extras are stored as "{}", which peek returns as an empty map.
        values.put(TasksTable.COLUMN_EXTRAS, new JSONObject(extras == null ? new HashMap<String, String>() : extras).toString());
        helper(context).getWritableDatabase().insert(table, null, values);
    }

    /** The oldest item, or null when the queue is empty. */
    public synchronized Map<String, String> peek() {
        SdkDatabaseCursor cursor = helper(context).getReadableDatabase().rawQuery(
                "SELECT " + TasksTable.COLUMN_EXTRAS + " FROM " + table + " ORDER BY " + TasksTable.COLUMN_ID + " LIMIT 1", null);
        try {
            // An empty table gives null, which QueueManger treats as nothing left to run.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return toMap(new JSONObject(cursor.getString(0)));
        } catch (JSONException e) {
            Logger.e(TAG, "Dropping unreadable item of " + table, e);
            // A row that fails to parse is deleted and the next row is read, so peek returns null
            // only when the table is empty. A run of bad rows is dropped one row per recursive
            // call.
            removeHead();
            return peek();
        } finally {
            cursor.close();
        }
    }

    /** The extras of up to count oldest items, oldest first, up to the first unreadable one. */
    public synchronized List<Map<String, String>> peek(int count) {
        List<Map<String, String>> items = new ArrayList<>();
        SdkDatabaseCursor cursor = helper(context).getReadableDatabase().rawQuery(
                "SELECT " + TasksTable.COLUMN_EXTRAS + " FROM " + table + " ORDER BY " + TasksTable.COLUMN_ID + " LIMIT ?",
                new String[]{String.valueOf(count)});
        try {
            while (cursor.moveToNext()) {
                items.add(toMap(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            // Unlike peek(), this deletes nothing, and the batch holds only the readable items
            // before the bad one: a bad third row gives the first two.
            Logger.d(TAG, "Unreadable item of " + table + " ends the batch");
        } finally {
            cursor.close();
        }
        return items;
    }

    private static Map<String, String> toMap(JSONObject json) throws JSONException {
        Map<String, String> extras = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // JSON nulls become null values and other values their string form, so a stored number
            // 5 comes back as "5".
            extras.put(key, json.isNull(key) ? null : json.getString(key));
        }
        return extras;
    }

    public synchronized void removeHead() {
        // Deletes the row with the smallest id, which is the one peek returns; on an empty table,
        // nothing is deleted.
        helper(context).getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE " + TasksTable.COLUMN_ID
                + " = (SELECT MIN(" + TasksTable.COLUMN_ID + ") FROM " + table + ")");
    }

    public synchronized int size() {
        SdkDatabaseCursor cursor = helper(context).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            // COUNT(*) always yields one row, so zero is only a fallback.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void clear() {
        helper(context).getWritableDatabase().delete(table, null, null);
    }
}
