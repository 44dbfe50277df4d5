/*
 * Holds the shared timeout and header constants and builds the two header values the client sends.
 * The User-Agent comes from the device build fields and the app's package info. The
 * Accept-Language comes from the system's first locale.
 */
package com.allatro.api.sdk.infrastructure;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class AllatroClientUtils {
	public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 20000;
	public static final int DEFAULT_READ_TIMEOUT_MILLIS = 30000;
	public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	public static final String HEADER_ACCEPT_LANGUAGE = "Accept-Language";
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_USER_AGENT = "User-Agent";
	
	private AllatroClientUtils() {}
	
	/**
	 * Produces text shaped like "Android client (Linux; <brand> Android <release>;<product>
	 * Build/<id>), <package>/<versionName> (<versionCode>)". With a null context, the app part is
	 * the word test; a failed package lookup returns null instead of a string.
	 */
	public static String buildUserAgent(Context context) {
		
		try {
			StringBuilder builder = new StringBuilder().append("Android client (").append("Linux; ")
					.append(android.os.Build.BRAND).append(" Android ").append(android.os.Build.VERSION.RELEASE).append(";")
					.append(android.os.Build.PRODUCT).append(" Build/").append(android.os.Build.ID).append("), ");
			
			PackageManager pm = context == null ? null : context.getPackageManager();
			if (pm != null) {
				PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
				builder.append(pi.packageName).append("/").append(pi.versionName).append(" (").append(pi.versionCode).append(")");
			} else {
				builder.append("test");
			}
			return builder.toString();
		} catch (PackageManager.NameNotFoundException ex) {
			return null; 
		} 
	}

	/**
	 * Get the accept language header from system resources.
	 */
	public static String acceptLanguageHeader() {
		Configuration config = Resources.getSystem().getConfiguration();
		String.valueOf(config.getLocales().get(0));
		// Uses only the first system locale. English with country US gives en-US, and a locale
		// with no country gives only the language, such as de.
		String primaryLanguage = config.getLocales().get(0).getLanguage();
		String primaryCountry = config.getLocales().get(0).getCountry();
		return (primaryCountry==null || primaryCountry.length()==0)
				? primaryLanguage
						: primaryLanguage + "-" + primaryCountry;
	}	
}
