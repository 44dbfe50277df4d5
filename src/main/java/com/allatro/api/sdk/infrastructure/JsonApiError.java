/*
 * Maps a JSON:API error body and picks one readable message from it.
 */
package com.allatro.api.sdk.infrastructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The error body of a JSON:API answer: {"errors": [{"title": ..., "detail": ...}]}. */
public class JsonApiError {

	@SerializedName("errors")
	private List<Item> errors;

	static class Item {
		@SerializedName("title")
		String title;
		@SerializedName("detail")
		String detail;
	}

	/** The first error's detail, else its title; null when there is none. */
	public String message() {
		if (errors == null || errors.isEmpty() || errors.get(0) == null) {
			return null;
		}
		Item first = errors.get(0);
		// Example: {"errors":[{"title":"Invalid","detail":"Bad value"}]} gives "Bad value"; any
		// later errors are ignored.
		return first.detail != null ? first.detail : first.title;
	}
}
