/*
 * Builds the one Gson an API client parses with, in a fixed order: date and time adapters, then
 * the included-resource deserializer, then the caller's config. Gson gives later registrations
 * priority, so the config can replace either built-in adapter for the same type.
 */
package com.allatro.api.sdk.infrastructure;

import android.os.Parcelable;

import com.allatro.api.sdk.models.AffiliateData;
import com.allatro.api.sdk.models.Entity;
import com.allatro.api.sdk.models.LocationData;
import com.allatro.api.sdk.models.LocationTypeData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

/**
 * The Gson of an API client: the date and time adapters, the JSON:API "included" resources
 * (typed by their "type" member), then the client's own configuration.
 */
public class AllatroJson {

	public final Gson gson;

	public AllatroJson(AllatroGsonConfig config) {
		GsonBuilder builder = new GsonBuilder();
		JsonDateTimeAdapters.register(builder);
		// Registered for Parcelable itself, so it applies to fields declared as Parcelable, not to
		// fields of a concrete model type.
		builder.registerTypeAdapter(Parcelable.class, INCLUDED_RESOURCE);
		// A null config is allowed and only skips the extra step.
		if (config != null) {
			config.onCreateGson(builder);
		}
		gson = builder.create();
	}

	/** An included resource becomes the model class of its type; other types stay plain entities. */
	private static final JsonDeserializer<Parcelable> INCLUDED_RESOURCE = (json, typeOfT, context) -> {
		// JSON null or an array in a Parcelable field gives null, not an error.
		if (json == null || !json.isJsonObject()) {
			return null;
		}
		// Example: {"type":"location"} becomes LocationData; {"type":"room"} or a missing type
		// stays Entity.
		JsonElement type = json.getAsJsonObject().get("type");
		Class<? extends Parcelable> target = Entity.class;
		if (type != null && type.isJsonPrimitive()) {
			switch (type.getAsString()) {
				case "location": target = LocationData.class; break;
				case "location_type": target = LocationTypeData.class; break;
				case "affiliate": target = AffiliateData.class; break;
				default: break;
			}
		}
		// Deserializes as the concrete class, not Parcelable, so this deserializer is not entered
		// again for the same value.
		return context.deserialize(json, target);
	};
}
