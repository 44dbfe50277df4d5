/*
 * Callback that lets a client add its own Gson settings before the Gson is built.
 */
package com.allatro.api.sdk.infrastructure;

import com.google.gson.GsonBuilder;

/** Adds type adapters and settings to the Gson that an {@link AllatroClient} parses with. */
public interface AllatroGsonConfig {
	void onCreateGson(GsonBuilder builder);
}
