/*
 * Reflection-based JSON round trip. toJSON walks the class chain up to Object and collects
 * non-static @Property fields. fromJSON loads the class named under the class key, builds it
 * through its no-argument constructor and sets each annotated field present in the JSON through
 * readValue. The class name and field names are the only link between the two directions, so
 * renaming or moving a stored class or field stops earlier JSON from reading back.
 */
package co.ralbevio.mobile.push.sdk.util.property;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns an object into JSON and back: the class name under "class", then each @Property field
 * (String, number, boolean, enum, long[]) of the class and its superclasses. A Map of strings is
 * kept whole under "map"; null gives an object with no class and reads back as null.
 */
@SuppressWarnings("unchecked")
public class PropertyContainerJsonTemplate<T> {
    private static final String CLASS_KEY = "class";
    private static final String MAP_KEY = "map";

    public JSONObject toJSON(Object obj) throws JSONException {
        JSONObject json = new JSONObject();
        if (obj == null) {
            return json;
        }
        if (obj instanceof Map) {
            // Any Map is recorded as HashMap, so it reads back as a HashMap of strings whatever
            // Map type went in.
            json.put(CLASS_KEY, HashMap.class.getName());
            json.put(MAP_KEY, new JSONObject((Map<String, ?>) obj));
            return json;
        }
        json.put(CLASS_KEY, obj.getClass().getName());
        try {
            // Fields are written subclass first, then each superclass in turn. Fields with the
            // same name share one key, and the last one written wins.
            for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(Property.class) || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    // Needed for private fields. Without it, get throws IllegalAccessException,
                    // which is rethrown below as JSONException.
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    // long[] becomes a JSONArray of numbers, e.g. {1, 5} gives [1,5], and an enum
                    // becomes its name(). These are the forms readValue expects back.
                    if (value instanceof long[]) {
                        JSONArray array = new JSONArray();
                        for (long l : (long[]) value) {
                            array.put(l);
                        }
                        value = array;
                    } else if (value instanceof Enum) {
                        value = ((Enum<?>) value).name();
                    }
                    // Null is stored as JSONObject.NULL because put with a null value removes the
                    // key. readValue then turns it back into null, or into zero or false for
                    // primitives.
                    json.put(field.getName(), value == null ? JSONObject.NULL : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new JSONException("Cannot read " + obj.getClass() + ": " + e);
        }
        return json;
    }

    public T fromJSON(JSONObject json) throws JSONException {
        // A missing class key, which toJSON writes for null, reads back as null.
        if (!json.has(CLASS_KEY)) {
            return null;
        }
        String className = json.getString(CLASS_KEY);
        try {
            Class<?> clazz = Class.forName(className);
            // Any Map class takes this path. Its values are read as strings, so a number stored
            // there comes back as text, e.g. 5 becomes "5".
            if (Map.class.isAssignableFrom(clazz)) {
                Map<String, String> map = new HashMap<>();
                JSONObject values = json.getJSONObject(MAP_KEY);
                for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, values.isNull(key) ? null : values.getString(key));
                }
                return (T) map;
            }
            // The class needs a no-argument constructor, which may be private. If there is none,
            // NoSuchMethodException is rethrown as a JSONException naming the class.
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object obj = constructor.newInstance();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Only keys present in the JSON are applied; absent fields keep whatever the
                    // constructor set.
                    if (field.isAnnotationPresent(Property.class) && json.has(field.getName())
                            && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(obj, readValue(field.getType(), json, field.getName()));
                    }
                }
            }
            return (T) obj;
        } catch (ReflectiveOperationException e) {
            throw new JSONException("Cannot create " + className + ": " + e);
        }
    }

    @SuppressWarnings({"rawtypes"})
    private static Object readValue(Class<?> type, JSONObject json, String name) throws JSONException {
        // isNull is true for a JSON null. A primitive field cannot hold null, so it gets its zero
        // value instead.
        if (json.isNull(name)) {
            return type.isPrimitive() ? defaultValue(type) : null;
        }
        if (type == String.class) {
            return json.getString(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == float.class || type == Float.class) {
            // Read as a double and narrowed, so any precision beyond a float is lost.
            return (float) json.getDouble(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type.isEnum()) {
            // The name must match an enum constant exactly; an unknown name throws
            // IllegalArgumentException.
            return Enum.valueOf((Class<Enum>) type, json.getString(name));
        } else if (type == long[].class) {
            JSONArray array = json.getJSONArray(name);
            long[] values = new long[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getLong(i);
            }
            return values;
        }
        // Any other type, e.g. int[] or a nested object, is rejected.
        throw new JSONException("Unsupported property type " + type + " of " + name);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        // The final branch covers double.
        return 0d;
    }
}
