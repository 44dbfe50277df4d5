/*
 * Converts attributes to and from JSON for storage and requests, keeping each attribute's type so
 * it can be rebuilt as the right subclass.
 */
package co.ralbevio.mobile.push.sdk.attributes;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.api.attribute.NumberAttribute;
import co.ralbevio.mobile.push.sdk.api.attribute.StringAttribute;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Attributes as JSON: [{"key": …, "type": "string"|"number", "value": …}]. */
public class AttributeJson {
    private static final String KEY = "key";
    private static final String TYPE = "type";
    private static final String VALUE = "value";

    public static JSONArray toJSONArray(List<Attribute> attributes) throws JSONException {
        JSONArray array = new JSONArray();
        // A null list gives an empty array rather than an exception.
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                // org.json's put with a null value removes the key, so an attribute whose value is
                // null is written without a "value" entry.
                array.put(new JSONObject().put(KEY, attribute.getKey()).put(TYPE, attribute.getType())
                        .put(VALUE, attribute.getValue()));
            }
        }
        return array;
    }

    public static List<Attribute> fromJSONArray(JSONArray array) throws JSONException {
        List<Attribute> attributes = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // A missing "type" throws JSONException here, before the type checks.
            String type = json.getString(TYPE);
            if (Attribute.NUMBER_TYPE.equals(type)) {
                Object value = json.get(VALUE);
                // A number that was stored as text is parsed: "42" becomes the Double 42.0, while
                // text that is not a number makes Double.valueOf throw NumberFormatException
                // rather than JSONException.
                if (!(value instanceof Number)) {
                    value = Double.valueOf(json.getString(VALUE));
                }
                // A value that arrives as a Number keeps the class the parser gave it, such as
                // Integer for 42.
                attributes.add(new NumberAttribute(json.getString(KEY), (Number) value));
            } else if (Attribute.STRING_TYPE.equals(type)) {
                attributes.add(new StringAttribute(json.getString(KEY), json.getString(VALUE)));
            } else {
                // One unknown type stops the whole parse, so none of the attributes read so far
                // are returned.
                throw new JSONException("Unknown attribute type " + type);
            }
        }
        return attributes;
    }
}
