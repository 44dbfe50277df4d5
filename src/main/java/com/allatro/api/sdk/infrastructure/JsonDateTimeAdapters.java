/*
 * Registers null-tolerant ISO-8601 text adapters for Instant, LocalTime, LocalDate and
 * OffsetDateTime. Each adapter pairs a formatter with the query that builds the target type on
 * read.
 */
package com.allatro.api.sdk.infrastructure;

import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalQuery;

/** ISO-8601 text adapters for the threetenbp date and time types of the models. */
public final class JsonDateTimeAdapters {

	private JsonDateTimeAdapters() {
	}

	/** The time-zone rules come bundled with threetenbp, so there is nothing to register. */
	public static void registerJodaTimeZoneProvider() {
	}

	public static void register(GsonBuilder builder) {
		// Instant reads through ISO_OFFSET_DATE_TIME, so the offset is applied: a time of
		// 03:04:05+01:00 becomes 02:04:05Z, and text without an offset fails.
		builder.registerTypeAdapter(Instant.class, adapter(DateTimeFormatter.ISO_OFFSET_DATE_TIME, Instant.FROM))
			.registerTypeAdapter(LocalTime.class, adapter(DateTimeFormatter.ISO_LOCAL_TIME, LocalTime.FROM))
			.registerTypeAdapter(LocalDate.class, adapter(DateTimeFormatter.ISO_LOCAL_DATE, LocalDate.FROM))
			.registerTypeAdapter(OffsetDateTime.class, adapter(DateTimeFormatter.ISO_OFFSET_DATE_TIME, OffsetDateTime.FROM));
	}

	private static <T extends TemporalAccessor> TypeAdapter<T> adapter(final DateTimeFormatter format, final TemporalQuery<T> query) {
		return new TypeAdapter<T>() {
			@Override
			public void write(JsonWriter out, T value) throws IOException {
				// The formatter cannot print an offset from an Instant, so Instant is written with
				// toString, which is ISO text in UTC ending in Z.
				out.value(value instanceof Instant ? value.toString() : format.format(value));
			}

			@Override
			public T read(JsonReader in) throws IOException {
				// parse throws an unchecked DateTimeParseException on text that does not match,
				// which fails the whole read.
				return format.parse(in.nextString(), query);
			}
		}.nullSafe();
	}
}
