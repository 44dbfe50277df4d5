/*
 * Keeps per-scope maps from attribute key to attribute JSON object, stored as JSON text in
 * Preferences under one entry for user and one for channel. get parses the stored text, reading an
 * unset entry as an empty object. store merges or replaces from a JSON array, remove deletes keys,
 * and clear drops both entries. store and remove are synchronized so their read-modify-write steps
 * do not interleave.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import android.content.Context;

import co.ralbevio.mobile.push.sdk.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attributes the server has accepted, per scope (user or channel), keyed by attribute key.
 */
public class StoredAttributeDatabase {
    private static final String USER = "storedUserAttributes";
    private static final String CHANNEL = "storedChannelAttributes";

    private static String key(boolean channel) {
        return channel ? CHANNEL : USER;
    }

    public static JSONObject get(Context context, boolean channel) throws JSONException {
        return new JSONObject(Preferences.getString(context, key(channel), "{}"));
    }

    /**
     * With update false, the whole scope is replaced rather than merged. When the array repeats a
     * key, the later object wins. An element without "key" throws before anything is written, so
     * the stored text stays as it was.
     */
    static synchronized void store(Context context, boolean channel, boolean update, String attributesJson) throws JSONException {
        JSONObject stored = update ? get(context, channel) : new JSONObject();
        JSONArray attributes = new JSONArray(attributesJson);
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            stored.put(attribute.getString("key"), attribute);
        }
        Preferences.setString(context, key(channel), stored.toString());
    }

    static synchronized void remove(Context context, boolean channel, String keysJson) throws JSONException {
        JSONObject stored = get(context, channel);
        JSONArray keys = new JSONArray(keysJson);
        for (int i = 0; i < keys.length(); i++) {
            stored.remove(keys.getString(i));
        }
        Preferences.setString(context, key(channel), stored.toString());
    }

    public static void clear(Context context) {
        Preferences.remove(context, USER);
        Preferences.remove(context, CHANNEL);
    }
}
