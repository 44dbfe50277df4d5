/*
 * Reads ticket detail parts from either of two JSON shapes into a TicketDetailsPart array: an
 * array of part objects, or a single object whose entries become key/value parts. Each element is
 * then deserialized through the Gson context, so adapters registered on the same Gson, such as the
 * DefaultValue one in KcsticketApiJson, apply to the value field.
 */
package com.allatro.api.sdk.infrastructure;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;

public class LegacyTicketDetailsPartParser implements JsonDeserializer<TicketDetailsPart[]> {
	
	@Override
	public TicketDetailsPart[] deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		// JSON null or a missing element gives a null array, not an empty one.
		if (json == null || json.isJsonNull()) {
			return null;
		}
		
		JsonArray array;
		if (json.isJsonArray()) {
			array = json.getAsJsonArray();
		} else {
			// Any other shape, such as a bare string or number, is rejected.
			if (!json.isJsonObject()) {
				throw new IllegalStateException("Invalid json element: " + json);
			}			

			// Convert object format to an array of key/value objects
			JsonObject obj = (JsonObject)json;
			// For example, {"a":1,"b":"x"} becomes [{"key":"a","value":1},{"key":"b","value":"x"}]
			// in the object's entry order, and label stays unset.
			array = new JsonArray();
			
			for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
				JsonObject arrayPart = new JsonObject();
				arrayPart.add("key", new JsonPrimitive(item.getKey()));
				arrayPart.add("value", item.getValue());
				array.add(arrayPart);
			}
		}

		TicketDetailsPart[] details;
		final int size = array.size(); 
		details = new TicketDetailsPart[size];
		for (int c = 0; c < size; ++c) {
			TicketDetailsPart part = context.deserialize(array.get(c), TicketDetailsPart.class);
			details[c] = part;
		}
		
		return details;
	}
	
}
