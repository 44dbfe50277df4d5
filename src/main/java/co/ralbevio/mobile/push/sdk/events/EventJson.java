/*
 * Serialises Event objects to JSON objects and arrays and back, handing attributes to
 * AttributeJson. The array methods apply the single-object methods element by element and keep the
 * order.
 */
package co.ralbevio.mobile.push.sdk.events;

import co.ralbevio.mobile.push.sdk.api.event.Event;
import co.ralbevio.mobile.push.sdk.attributes.AttributeJson;
import co.ralbevio.mobile.push.sdk.util.Iso8601;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/** Events as JSON; the time is ISO 8601. */
public class EventJson {
    public static JSONObject toJSON(Event event) throws JSONException {
        // putOpt leaves attribution and mailingId out of the object when they are null, and the
        // timestamp is written as ISO 8601 text.
        return new JSONObject().put("type", event.getType()).put("name", event.getName())
                .put("timestamp", Iso8601.toString(event.getTimestamp()))
                .put("attributes", AttributeJson.toJSONArray(event.getAttributes()))
                .putOpt("attribution", event.getAttribution()).putOpt("mailingId", event.getMailingId());
    }

    public static Event fromJSON(JSONObject json) throws JSONException, ParseException {
        // A missing attributes array reads as empty, and a missing attribution or mailingId comes
        // back as null. A bad timestamp throws ParseException and a missing type or name throws
        // JSONException.
        return new Event(json.getString("type"), json.getString("name"), Iso8601.toDate(json.getString("timestamp")),
                AttributeJson.fromJSONArray(json.optJSONArray("attributes") == null ? new JSONArray() : json.getJSONArray("attributes")),
                json.optString("attribution", null), json.optString("mailingId", null));
    }

    public static JSONArray toJSONArray(List<Event> events) throws JSONException {
        JSONArray array = new JSONArray();
        for (Event event : events) {
            array.put(toJSON(event));
        }
        return array;
    }

    public static List<Event> fromJSONArray(JSONArray array) throws JSONException, ParseException {
        List<Event> events = new ArrayList<>(array.length());
        // One unreadable element fails the whole array, because the exception escapes the loop and
        // no partial list is returned.
        for (int i = 0; i < array.length(); i++) {
            events.add(fromJSON(array.getJSONObject(i)));
        }
        return events;
    }
}
