/*
 * Reads typed values out of org.json objects, giving a default when a key is missing, null or of
 * the wrong form, and writes values while skipping nulls. Numeric getters accept JSON numbers or
 * numeric text, and readValue turns a JsonReader stream into the JSONObject and JSONArray trees
 * the getters read.
 */
package com.brivono.fs.trframework;

import android.util.Base64;
import android.util.JsonReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON helpers of the framework: typed reads that give a default instead of throwing, and writes
 * that skip null values. Keys may be strings or enum constants (their name).
 */
final class JsonUtils {
    private JsonUtils() { }

    private static Object opt(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSON null, so every getter treats the two
        // alike and falls to its default.
        if (json == null || key == null || json.isNull(key)) return null;
        return json.opt(key);
    }

    static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    static String getString(JSONObject json, String key, String def) {
        Object v = opt(json, key);
        return v != null ? v.toString() : def;
    }

    static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    static int getInt(JSONObject json, String key, int def) {
        Integer v = getInteger(json, key, null);
        return v != null ? v : def;
    }

    static Integer getInteger(JSONObject json, String key) {
        return getInteger(json, key, null);
    }

    static Integer getInteger(JSONObject json, String key, Integer def) {
        Object v = opt(json, key);
        // A Number is truncated, so 2.9 gives 2; text goes through Integer.valueOf, so "12" gives
        // 12 while "2.9" or "abc" give the default.
        if (v instanceof Number) return ((Number) v).intValue();
        try {
            return v != null ? Integer.valueOf(v.toString()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static long getLong(JSONObject json, String key) {
        Long v = getLong(json, key, null);
        return v != null ? v : 0L;
    }

    static Long getLong(JSONObject json, String key, Long def) {
        Object v = opt(json, key);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v != null ? Long.valueOf(v.toString()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double getDouble(JSONObject json, String key) {
        Double v = getDouble(json, key, null);
        return v != null ? v : 0;
    }

    static Double getDouble(JSONObject json, String key, Double def) {
        Object v = opt(json, key);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v != null ? Double.valueOf(v.toString()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double optDouble(JSONObject json, String key) {
        return getDouble(json, key);
    }

    static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    static boolean getBoolean(JSONObject json, String key, boolean def) {
        Object v = opt(json, key);
        if (v instanceof Boolean) return (Boolean) v;
        // Text counts as true only when it equals "true" ignoring case; any other text, such as
        // "yes" or "1", gives false rather than the default.
        return v != null ? Boolean.parseBoolean(v.toString()) : def;
    }

    /** Bytes stored as Base64 text. */
    static byte[] getBytes(JSONObject json, String key) {
        String s = getString(json, key);
        try {
            // Text that is not valid Base64 makes decode throw IllegalArgumentException, which
            // gives null like a missing key.
            return s != null ? Base64.decode(s, Base64.NO_WRAP) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static JSONObject getJsonObject(JSONObject json, String key) {
        return safeGet(JSONObject.class, json, key);
    }

    static JSONArray getJsonArray(JSONObject json, String key) {
        return safeGet(JSONArray.class, json, key);
    }

    /** The value under key if it has the given type, else null. */
    static <T> T safeGet(Class<T> type, JSONObject json, String key) {
        Object v = opt(json, key);
        // isInstance is false for null, so a missing key and a value of another type both give
        // null.
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** A date written as server text (see DateHelper) or as milliseconds. */
    static Long safeGetDate(JSONObject json, String key) {
        Object v = opt(json, key);
        // A number is taken as milliseconds as it is; any other value goes to
        // DateHelper.parseServerDate as text.
        if (v instanceof Number) return ((Number) v).longValue();
        return v != null ? DateHelper.parseServerDate(v.toString()) : null;
    }

    /** Puts value under key (an enum puts its name); a null key or value puts nothing. */
    static void put(JSONObject json, Object key, Object value) {
        if (json == null || key == null || value == null) return;
        try {
            // An enum key is written by its constant name; a JSONException, such as for a
            // non-finite number, is logged and nothing is put.
            json.put(key instanceof Enum ? ((Enum<?>) key).name() : key.toString(), value);
        } catch (JSONException e) {
            Log2.error(JsonUtils.class, "put", e);
        }
    }

    /** Puts a list as an array; models are written as their JSON objects. */
    static void putList(JSONObject json, String key, List<?> list) {
        if (list == null) return;
        JSONArray array = new JSONArray();
        for (Object o : list) array.put(o instanceof JsonModel ? ((JsonModel) o).toJsonObject() : o);
        put(json, key, array);
    }

    static JSONObject parseObject(String json) {
        if (json == null) return null;
        try {
            // Malformed text gives null rather than an exception, the same as null input.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    static ArrayList<JSONObject> toObjectList(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            // optJSONObject gives null for elements that are not objects, so those are skipped and
            // the list may be shorter than the array.
            JSONObject o = array.optJSONObject(i);
            if (o != null) list.add(o);
        }
        return list;
    }

    static ArrayList<Boolean> toBooleanList(JSONArray array) {
        ArrayList<Boolean> list = new ArrayList<>();
        // optBoolean gives false for elements that are neither booleans nor boolean text, so the
        // list always has one entry per element.
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.optBoolean(i));
        return list;
    }

    /** Each object of the array filled into a new instance of type. */
    static <T extends JsonModel> ArrayList<T> parseModelList(Class<T> type, JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        for (JSONObject o : toObjectList(array)) {
            try {
                // A type without a no-argument constructor, or whose constructor fails, is logged
                // and its element skipped, so the list can be shorter than the array.
                java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                T item = ctor.newInstance();
                item.fillFromJson(o);
                list.add(item);
            } catch (ReflectiveOperationException e) {
                Log2.error(JsonUtils.class, "parseModelList", e);
            }
        }
        return list;
    }

    static HashMap<String, String> jsonToMap(JSONObject json) {
        HashMap<String, String> map = new HashMap<>();
        if (json == null) return map;
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // getString turns a JSON null into a null map value while the key is kept.
            map.put(key, getString(json, key));
        }
        return map;
    }

    static JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        // put skips null values, so map entries with a null value are not written.
        if (map != null) for (Map.Entry<String, String> e : map.entrySet()) put(json, e.getKey(), e.getValue());
        return json;
    }

    /** The reader's next value as JSONObject, JSONArray, String, Boolean, Number or null. */
    static Object readValue(JsonReader reader) throws IOException {
        // Consumes exactly one value, recursing for containers, and leaves the reader just after
        // it.
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) put(object, reader.nextName(), readValue(reader));
                reader.endObject();
                return object;
            case BEGIN_ARRAY:
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) array.put(readValue(reader));
                reader.endArray();
                return array;
            case BOOLEAN:
                return reader.nextBoolean();
            case NUMBER:
                // Numbers are read as text: "12" becomes Long 12, while "1.5", "1e3" or an integer
                // too large for a long fall back to Double.
                String n = reader.nextString();
                try {
                    return Long.valueOf(n);
                } catch (NumberFormatException e) {
                    return Double.valueOf(n);
                }
            case NULL:
                reader.nextNull();
                return null;
            default:
                // The remaining token is expected to be a string; nextString throws for any other
                // token.
                return reader.nextString();
        }
    }
}
