/*
 * Builds and holds the configured Retrofit stack for the API. A Builder collects the endpoint,
 * Gson configurations, HTTP client provider, user agent and an optional request interceptor, fills
 * in defaults in build(), and passes them to the private constructor. The constructor adds an
 * OkHttp interceptor that supplies a User-Agent when a request lacks one, and the Builder's
 * Retrofit interceptor adds Accept-Language and User-Agent to each request before any caller
 * interceptor runs. createRestAdapter turns the stored parts into a RestAdapter.Builder, and
 * getDefaultRestAdapter caches one built adapter that api() uses to create service proxies. Static
 * helpers classify responses by status code, and resolveUserErrorMessage maps a RetrofitError to a
 * message for the user.
 */
package com.allatro.api.sdk.infrastructure;

import android.content.Context;
import android.net.TrafficStats;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.allatro.api.sdk.cert.OkClientWithSslProvider;
import com.allatro.mobilesdk.api.R;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.threeten.bp.LocalTime;

import retrofit.Endpoint;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public final class AllatroClient {

	/**
	 * These constants are copied from AllatroClientUtils so callers can read the timeouts and
	 * header names from the client class; the values are defined only there.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = AllatroClientUtils.DEFAULT_CONNECT_TIMEOUT_MILLIS;
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = AllatroClientUtils.DEFAULT_READ_TIMEOUT_MILLIS;
	public static final String HEADER_ACCEPT_ENCODING = AllatroClientUtils.HEADER_ACCEPT_ENCODING;
	public static final String HEADER_ACCEPT_LANGUAGE = AllatroClientUtils.HEADER_ACCEPT_LANGUAGE;
	public static final String HEADER_USER_AGENT = AllatroClientUtils.HEADER_USER_AGENT;
	public static final String HEADER_CONTENT_TYPE = AllatroClientUtils.HEADER_CONTENT_TYPE;
	
	// Guard against creating multiple client instances
	private static final class SingletonEnforcer {

		/**
		 * Application context recorded by the most recent enforced build; it is static, so every
		 * enforced build in the process shares it.
		 */
		private static Context usedContext;

		/**
		 * Compares by reference with the last recorded context only. Passing the same application
		 * context twice in a row throws, while a different context replaces the recorded one and
		 * passes.
		 */
		public static void ensure(Context context) {

			// Instance already created
			if (usedContext == context) {
				throw new IllegalStateException("AllatroApi instance is already created");
			}
			
			usedContext = context;
		}
	}

	static {
		// Runs once when the class is loaded, so it happens before any client or its Gson is
		// created.
		JsonDateTimeAdapters.registerJodaTimeZoneProvider();
	}	

	private final Endpoint endpoint;
	private final String userAgent;
	
	private final AllatroJson json;
	private final OkClientWithSslProvider httpClientProvider;
	private final Context context;
	private final RequestInterceptor interceptor;
	private final Converter converter;
	/**
	 * Filled lazily by getDefaultRestAdapter; every other field is fixed at construction.
	 */
	private RestAdapter defaultAdapter;
	
	private final boolean debug;
	
	private AllatroClient(Context context, boolean debug, 
			boolean enforceSingleton,  
			Endpoint endpoint, 
			RequestInterceptor interceptor, 
			AllatroJson json,
			OkClientWithSslProvider clientProvider,
			Converter converter, 
			final String userAgent) {
		
		// Only the application context is kept and compared, so all activities of one app map to
		// the same singleton key.
		Context appContext = context.getApplicationContext();
		
		if (enforceSingleton) {
			SingletonEnforcer.ensure(appContext);
		}
		
		// Builder.build does not check the endpoint, so a builder given neither endpoint nor
		// defaultBaseUrl fails here.
		if (endpoint == null) {
			throw new IllegalArgumentException("Endpoint is not definend");
		}
		
		this.debug = debug;
		this.context = appContext;
		this.endpoint = endpoint;
		this.json = json;
		this.userAgent = userAgent;
		this.httpClientProvider = clientProvider;
		this.interceptor = interceptor;
		this.converter = converter;
		
		// Ensure user-agent header is present
		this.getHttpClient().interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				// Never send a request with an empty user-agent.
				if (TextUtils.isEmpty(request.header(HEADER_USER_AGENT))) {
					return chain.proceed(request.newBuilder().addHeader(HEADER_USER_AGENT, userAgent).build());
				}
				
				// Tag the socket traffic of this thread
				TrafficStats.setThreadStatsTag(LocalTime.now().hashCode());
				return chain.proceed(request);				
			}
		});
	}

	/**
	 * Counts any 2xx status as success: 200 and 204 give true, while 199 and 300 give false. A
	 * null response is never OK.
	 */
	public static boolean isHttpOk(retrofit.client.Response response) {
		if (response == null) {
			return false;
		}
		
		int statusCode = response.getStatus(); 
		return statusCode >= 200 && statusCode < 300;
	}
	
	public static boolean isNotFound(retrofit.client.Response response) {
		if (response == null) {
			return false;
		}
		
		int statusCode = response.getStatus(); 
		return statusCode == 404; 
	}

	/**
	 * Matches every status of 500 and above, not only 500; a null response gives false, as in the
	 * other checks.
	 */
	public static boolean isInternalServerError(retrofit.client.Response response) {
		if (response == null) {
			return false;
		}
		
		int statusCode = response.getStatus(); 
		return statusCode >= 500; 
	}

	public static boolean isForbidden(retrofit.client.Response response) {
		if (response == null) {
			return false;
		}

		int statusCode = response.getStatus();
		return statusCode == 403; 
	}

	public static boolean isNotAuthorized(retrofit.client.Response response) {
		if (response == null) {
			return false;
		}

		int statusCode = response.getStatus();
		return statusCode == 401; 
	}
	
	/**
	 * Fields are package-visible and mutable. build() writes its defaults back into
	 * clientProvider, converter and userAgent, so a second build() from the same builder reuses
	 * them.
	 */
	public static class Builder {
		final Context context;
		boolean debug;
		/**
		 * On by default; doNotEnforceSingleton turns it off for builds that may share an
		 * application context.
		 */
		boolean enforceSingleton = true;
		final ArrayList<AllatroGsonConfig> gsonConfigurations = new ArrayList<>(3);

		Converter converter;
		Endpoint endpoint;
		String userAgent;
		OkClientWithSslProvider clientProvider;
		RequestInterceptor interceptor;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder defaultBaseUrl(String baseUrl) {
			return defaultBaseUrl(baseUrl, null);
		}
		
		/**
		 * Set base URL for all api requests.
		 * @throws IllegalArgumentException if the URL is null or not an HTTP url
		 */
		public Builder defaultBaseUrl(String defaultBaseUrl, String path) {
			if (defaultBaseUrl == null) {
				throw new IllegalArgumentException("Base URL cannot be null");
			}
			
			// This is a prefix check only, so both http and https URLs pass, as does any other
			// string starting with those four letters.
			if (!defaultBaseUrl.startsWith("http")) {
				throw new IllegalArgumentException("HTTP url expected, got '" + defaultBaseUrl + "'");
			}
			
			// StaticEndpoint appends the path segment by segment. The call replaces any endpoint
			// set earlier.
			return endpoint(new StaticEndpoint(defaultBaseUrl, path));
		}
		
		public Builder endpoint(Endpoint endpoint) {
			if (endpoint == null) {
				throw new IllegalArgumentException("Endpoint cannot be null");
			}
			this.endpoint = endpoint;
			return this;
		}
		
		public Builder gson(AllatroGsonConfig gsonConfig) {
			if (gsonConfig == null) {
				throw new IllegalArgumentException("Gson config cannot be null");
			}
			
			// Configs are kept in call order, and build() applies them in that order to one
			// GsonBuilder.
			gsonConfigurations.add(gsonConfig);		
			return this;
		}	
		
		protected String buildUserAgent(Context context) {
			return AllatroClientUtils.buildUserAgent(context);
		}
		
		/**
		 * Reads the builder's userAgent field when each request runs; build() has resolved it
		 * before any request can start.
		 */
		protected void addBasicHeaders(RequestInterceptor.RequestFacade facade) {
			facade.addHeader(AllatroClientUtils.HEADER_ACCEPT_LANGUAGE, AllatroClientUtils.acceptLanguageHeader());
			facade.addHeader(AllatroClientUtils.HEADER_USER_AGENT, userAgent);
		}
		
		public static OkHttpClient defaultHttpClient() {
			OkHttpClient okHttpClient = new OkHttpClient();
			okHttpClient.setConnectTimeout(AllatroClientUtils.DEFAULT_CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			okHttpClient.setReadTimeout(AllatroClientUtils.DEFAULT_READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
			return okHttpClient;
		}
		
		public AllatroClient build() {
						
			// Merge all registered gson configurations into one
			AllatroGsonConfig mergedGsonConfig;
			// No config passes null to AllatroJson, one is used directly, and more are applied in
			// the order they were registered, so a later one can override an earlier adapter for
			// the same type.
			final int count = gsonConfigurations.size();
			switch (count) {
				case 0:
					mergedGsonConfig = null;
					break;
				case 1:
					mergedGsonConfig = gsonConfigurations.get(0);
					break;
				default: 
					mergedGsonConfig = new AllatroGsonConfig() {

						@Override
						public void onCreateGson(GsonBuilder builder) {
							// Loops only up to the count taken at build time, so configs added to
							// the builder afterwards are not applied to this client.
							for (int i = 0; i < count; ++i) {
								AllatroGsonConfig subConfig = gsonConfigurations.get(i);
								subConfig.onCreateGson(builder);
							}
						}
					};
					break;
			}
			
			AllatroJson allatroJson = new AllatroJson(mergedGsonConfig);
			
			if (clientProvider == null) {				
				// The default provider wraps a new OkHttpClient with the 20000 ms connect timeout
				// and 30000 ms read timeout.
				clientProvider = new OkClientWithSslProvider.DefaultOkClientWithSslProvider(defaultHttpClient());
			}
			
			if (converter == null) {
				// The default converter uses the Gson built from the merged configs. It is created
				// only when no converter is already present.
				converter = new GsonConverter(allatroJson.gson);
			}
			
			// Overwrite-able
			if (TextUtils.isEmpty(userAgent)) {
				// A user agent set through userAgent() wins; only a null or empty value falls back
				// to the generated one.
				userAgent = buildUserAgent(context);
			}
			
			final String finalUserAgent = userAgent;
			
			RequestInterceptor finalRequestInterceptor;
			finalRequestInterceptor = new RequestInterceptor() {

				@Override
				public void intercept(RequestFacade request) {
										
					// Basic headers are added first, so a custom interceptor runs after them and
					// sees them already in place.
					addBasicHeaders(request);
					
					// Add custom headers
					if (interceptor != null) {
						interceptor.intercept(request);
					}					
				}
			};		
						
			return new AllatroClient(context, 
					debug, 
					enforceSingleton, 
					endpoint, 
					finalRequestInterceptor,
					allatroJson,
					clientProvider,
					converter,
					finalUserAgent);
		}

		public Builder clientProvider(OkClientWithSslProvider clientProvider) {
			this.clientProvider = clientProvider;
			return this;
		}
		
		public Builder debug(boolean debug) {
			this.debug = debug;
			return this;
		}

		public Builder doNotEnforceSingleton() {
			this.enforceSingleton = false;
			return this;
		}

		public Builder requestInterceptor(RequestInterceptor interceptor) {
			this.interceptor = interceptor;
			return this;
		}
		
		public Builder userAgent(String userAgent) {
			this.userAgent = userAgent;
			return this;
		}
	}

	public Gson getGson() {
		return json.gson;
	}

	public OkHttpClient getHttpClient() {
		return this.httpClientProvider.getHttpClient();
	}
	
	public SSLContext getSslContext() throws RemoteException, GeneralSecurityException {
		return httpClientProvider.getSslContext();
	}
	
	/**
	 * Returns a new builder on each call, so callers can change settings before build() without
	 * touching the cached default adapter. Debug mode turns on full request and response logging.
	 */
	public RestAdapter.Builder createRestAdapter() {		
		
		RestAdapter.LogLevel logLevel;
		if (debug) {
			logLevel = RestAdapter.LogLevel.FULL;
		} else {
			logLevel = RestAdapter.LogLevel.NONE;
		}
		
		return new RestAdapter.Builder()
		.setLogLevel(logLevel)
		.setRequestInterceptor(interceptor)
		.setConverter(converter)
		.setClient(httpClientProvider)		
		.setEndpoint(endpoint);
	}

	public OkClientWithSslProvider getClientProvider() {
		return httpClientProvider;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public String userAgent() {
		return userAgent;
	}
	
	public RestAdapter getDefaultRestAdapter() {
		// Built on first use and then reused for every later api() call.
		if (defaultAdapter == null) {
			defaultAdapter = createRestAdapter().build();
		}
		
		return defaultAdapter;
	}
	
	public <T> T api(Class<T> service) {
		return getDefaultRestAdapter().create(service);
	}

	/**
	 * Network failures map straight to the connection message, and no body is read. Otherwise the
	 * body is parsed as JsonApiError. An empty message, or any exception while reading or parsing,
	 * yields the default server message from resources.
	 */
	public String resolveUserErrorMessage(RetrofitError error) {
		if (error.getKind() == RetrofitError.Kind.NETWORK) {
			return context.getString(R.string.api_error_connection);			
		}
		
		try {		
			JsonApiError jsonApiError = (JsonApiError) error.getBodyAs(JsonApiError.class);
			String msg = jsonApiError.message();
			return TextUtils.isEmpty(msg) ? context.getString(R.string.api_error_server_default) : msg;
		} catch (Exception ex) {
			Log.w("AllatroApi", "Cannot parse API error", ex);
			return context.getString(R.string.api_error_server_default);
		}

	}
}
