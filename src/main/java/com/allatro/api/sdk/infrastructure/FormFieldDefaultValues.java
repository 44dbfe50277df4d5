/*
 * Holds the Gson adapter that keeps a DefaultValue as raw JSON, so a value of any JSON shape
 * survives a read and a write unchanged.
 */
package com.allatro.api.sdk.infrastructure;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FormFieldDefaultValues {

	private FormFieldDefaultValues() {
	}

	/** Reads and writes a {@link DefaultValue} as the JSON value it holds. */
	public static class DefaultValueJsonAdapter extends TypeAdapter<DefaultValue> {
		@Override
		public void write(JsonWriter out, DefaultValue value) throws IOException {
			// jsonValue writes the stored text verbatim, with no quoting or checking.
			out.jsonValue(value.getJson());
		}

		@Override
		public DefaultValue read(JsonReader in) throws IOException {
			// Streams.parse reads one whole value and toString gives compact text; a JSON null
			// becomes DefaultValue("null"), not null.
			return new DefaultValue(Streams.parse(in).toString());
		}
	}
}
