/*
 * Lets a model fill itself from a JSONObject or a streaming reader and write itself back; the
 * defaults read nothing and write an empty object.
 */
package com.brivono.fs.trframework;

import android.util.JsonReader;

import org.json.JSONObject;

import java.io.IOException;

/** A model that reads and writes itself as JSON; each implementer overrides the forms it uses. */
interface JsonModel {
    default void fillFromJson(JSONObject json) { }

    default JSONObject toJsonObject() {
        return new JSONObject();
    }

    /** Reads the next object of the reader; by default through fillFromJson. A read failure is thrown unchecked. */
    default void fillFromJsonReader(JsonReader reader) {
        try {
            // A next value that is not an object fails this cast; a JSON null arrives here as
            // null.
            fillFromJson((JSONObject) JsonUtils.readValue(reader));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
