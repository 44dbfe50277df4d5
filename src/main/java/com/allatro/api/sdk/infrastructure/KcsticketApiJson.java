/*
 * Supplies one shared Gson configuration for the ticket API. onCreateGson registers three things
 * on the builder it receives: a Duration adapter, a DefaultValue hierarchy adapter and the legacy
 * TicketDetailsPart array parser. gsonConfig() returns the single instance, which suits
 * AllatroClient.Builder.gson. A separate public adapter converts a TimeWindow to and from a single
 * string.
 */
package com.allatro.api.sdk.infrastructure;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.format.DateTimeFormatter;

public class KcsticketApiJson implements AllatroGsonConfig {
	/**
	 * Wire value meaning the window has no fixed time. When reading, it is matched exactly and
	 * case-sensitively.
	 */
	public static final String REQUEST_TIME_IMMEDIATE = "immediate";

	private static final KcsticketApiJson INSTANCE = new KcsticketApiJson();
	
	private static class DurationAdapter extends TypeAdapter<Duration> {

		@Override
		public void write(JsonWriter out, Duration d) throws IOException {
			// Serialize as ISO 8601 duration string
			out.value(d.toString());
		}

		@Override
		public Duration read(JsonReader in) throws IOException {
			JsonToken token = in.peek();
			switch (token) {
				case STRING:
					return Duration.parse(in.nextString());
				case NUMBER:
					// A bare number is read as whole days: 3 becomes PT72H. Since write emits that
					// string, numeric input is written back as text, not as a number.
					return Duration.ofDays(in.nextInt());
				default:
					throw new IllegalArgumentException("Expected string or number for duration value but got " + token);
			}
		}
	}

	// Maps a plain time string to a TimeWindow and back ("immediate" or an ISO instant)
	public static class PlainStringTimeWindowTypeAdapter extends TypeAdapter<TimeWindow> {

		@Override
		public void write(JsonWriter out, TimeWindow tw) throws IOException {
			// Writes only one of the two forms, and the label is never written.
			out.value(tw.getImmediate() ? REQUEST_TIME_IMMEDIATE : DateTimeFormatter.ISO_INSTANT.format(tw.getValue()));
		}

		@Override
		public TimeWindow read(JsonReader in) throws IOException {
			// Reading accepts "immediate", which sets the immediate flag, or an ISO instant.
			// The label stays at its default.
			String timestamp = in.nextString();
			TimeWindow tw = new TimeWindow();
			if (REQUEST_TIME_IMMEDIATE.equals(timestamp)) {
				tw.setImmediate(true);
			} else {
				tw.setValue(Instant.parse(timestamp));
			}
			return tw;
		}
	}

	private KcsticketApiJson() {
	
	}
	
	@Override
	public void onCreateGson(GsonBuilder builder) {
		// nullSafe lets the Duration and DefaultValue adapters pass JSON null through as null. The
		// hierarchy registration also covers subclasses of DefaultValue.
		builder.registerTypeAdapter(Duration.class, new DurationAdapter().nullSafe())
			.registerTypeHierarchyAdapter(DefaultValue.class, new FormFieldDefaultValues.DefaultValueJsonAdapter().nullSafe())
			.registerTypeAdapter(TicketDetailsPart[].class, new LegacyTicketDetailsPartParser());
	}

	public static AllatroGsonConfig gsonConfig() {
		return INSTANCE;
	}
}
