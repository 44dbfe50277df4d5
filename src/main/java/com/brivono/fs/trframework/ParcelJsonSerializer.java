/*
 * Subclasses supply fromJson and toJson for one type, and the base class builds parcel and array
 * conversion on them: a parcel holds the object as one JSON string, and a null object travels as a
 * null string.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Converts a type to and from JSON; a parcel carries the JSON text. */
abstract class ParcelJsonSerializer<T> {
    abstract T fromJson(JSONObject json);

    abstract JSONObject toJson(T obj);

    T fromParcel(Parcel source) {
        // When JsonUtils.parseObject gives null, null is returned and fromJson is never called.
        JSONObject json = JsonUtils.parseObject(source.readString());
        return json != null ? fromJson(json) : null;
    }

    void writeToParcel(T obj, Parcel dest, int flags) {
        JSONObject json = obj != null ? toJson(obj) : null;
        dest.writeString(json != null ? json.toString() : null);
    }

    ArrayList<T> fromJsonArray(JSONArray array) {
        ArrayList<T> list = new ArrayList<>();
        for (JSONObject json : JsonUtils.toObjectList(array)) {
            T obj = fromJson(json);
            // Objects that fromJson maps to null are dropped, so the list can be shorter than the
            // array.
            if (obj != null) list.add(obj);
        }
        return list;
    }

    JSONArray toJsonArray(List<T> list) {
        JSONArray array = new JSONArray();
        if (list != null) for (T obj : list) array.put(toJson(obj));
        return array;
    }
}
