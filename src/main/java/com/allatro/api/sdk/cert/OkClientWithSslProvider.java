/*
 * A Retrofit OkClient that also exposes its OkHttp client and a TLS context, so callers can reach
 * both from one object. The default subclass returns the client it was built with and the
 * platform's default SSLContext.
 */
package com.allatro.api.sdk.cert;

import android.os.RemoteException;

import com.squareup.okhttp.OkHttpClient;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import retrofit.client.OkClient;

/** The Retrofit client of an API client, with the OkHttp client and TLS context it uses. */
public abstract class OkClientWithSslProvider extends OkClient {

	protected OkClientWithSslProvider(OkHttpClient client) {
		super(client);
	}

	public abstract OkHttpClient getHttpClient();

	public abstract SSLContext getSslContext() throws RemoteException, GeneralSecurityException;

	/** Uses the given OkHttp client and the platform's default TLS context. */
	public static class DefaultOkClientWithSslProvider extends OkClientWithSslProvider {
		/**
		 * Kept here as well as passed to super, so getHttpClient can return it.
		 */
		private final OkHttpClient client;

		public DefaultOkClientWithSslProvider(OkHttpClient client) {
			super(client);
			this.client = client;
		}

		@Override
		public OkHttpClient getHttpClient() {
			return client;
		}

		@Override
		public SSLContext getSslContext() throws GeneralSecurityException {
			// SSLContext.getDefault throws a GeneralSecurityException when no default context is
			// available; this override drops RemoteException from the throws clause.
			return SSLContext.getDefault();
		}
	}
}
