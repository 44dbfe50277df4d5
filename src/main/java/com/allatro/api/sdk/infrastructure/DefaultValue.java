/*
 * Wraps a form field's default as raw JSON text; equality and hashing compare that text character
 * for character.
 */
package com.allatro.api.sdk.infrastructure;

import java.io.Serializable;

/**
 * The default value of a form field: any JSON value, kept as its JSON text so that it can be
 * parcelled (Parcel.writeValue takes a Serializable).
 */
public class DefaultValue implements Serializable {

	/**
	 * Must not be null: equals and hashCode call it directly.
	 */
	private final String json;

	public DefaultValue(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	@Override
	public boolean equals(Object o) {
		// Text comparison means {"a":1} and { "a": 1 } are unequal, though they are the same JSON.
		return o instanceof DefaultValue && json.equals(((DefaultValue) o).json);
	}

	@Override
	public int hashCode() {
		return json.hashCode();
	}

	@Override
	public String toString() {
		return json;
	}
}
