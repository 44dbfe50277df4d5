/*
 * Serializes attribute request bodies to JSON text: either the full attributes, through
 * AttributeJson, or only their keys as a plain JSON array.
 */
package co.ralbevio.mobile.push.sdk.util;

import co.ralbevio.mobile.push.sdk.api.attribute.Attribute;
import co.ralbevio.mobile.push.sdk.attributes.AttributeJson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/** The JSON bodies of the attribute requests. */
public class AttributesUtil {
    public static String getAttributesAsString(List<Attribute> attributes) throws JSONException {
        return AttributeJson.toJSONArray(attributes).toString();
    }

    public static String getAttributeKeysAsString(List<String> keys) {
        // For example, the keys color and size give ["color","size"].
        return new JSONArray(keys).toString();
    }
}
