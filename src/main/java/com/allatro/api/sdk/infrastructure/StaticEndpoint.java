/*
 * Fixed Retrofit endpoint whose URL is computed once in the constructor from a base location and
 * an optional service path; its name is the URL's host. The location and path are also kept
 * exactly as passed.
 */
package com.allatro.api.sdk.infrastructure;

import android.net.Uri;
import android.text.TextUtils;

import retrofit.Endpoint;

/**
 * REST api endpoint (usually base url)
 *
 */
public class StaticEndpoint implements Endpoint {

	private final String location;

	private final String name;
	
	private final String path;
	
	private final String url;

	public StaticEndpoint(String location, String path) {

		Uri uri = appendServicePath(location, path);
		
		this.location  = location;
		this.path = path;
		this.url = uri.toString();
		// getHost returns null when the location has no authority part, so the name can be null.
		this.name = uri.getHost();
	}
	
	public StaticEndpoint(String location) {
		this(location, null);
	}
	
	/**
	 * Appends each non-empty segment of the service path. For example, a base path /api with
	 * /v1//tickets/ becomes /api/v1/tickets. appendPath encodes each segment, so slashes in the
	 * service path act only as separators. A null or empty path returns the parsed base unchanged.
	 */
	public static Uri appendServicePath(String endpoint, String servicePath) {
		Uri baseUri = Uri.parse(endpoint);
		Uri finalUri;
		if (TextUtils.isEmpty(servicePath)) {
			finalUri = baseUri;
		} else {
			Uri.Builder builder = baseUri.buildUpon();
			
			String[] entries;
			entries = servicePath.split("/");
			for (String item: entries) {
				if (!TextUtils.isEmpty(item)) {
					builder.appendPath(item);
				}
			}
			finalUri = builder.build();
		}
		
		return finalUri;
	}
	
	public String getLocation() {
		return location;
	}
	
	@Override
	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	@Override
	public String getUrl() {
		return url;
	}
}
