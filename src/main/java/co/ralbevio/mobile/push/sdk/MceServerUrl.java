package co.ralbevio.mobile.push.sdk;

import co.ralbevio.mobile.push.sdk.api.Endpoint;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.net.URL;

/**
 * Generate server URL from application server base address
 */
public class MceServerUrl {
    private static final String TAG = "MceServerUrl";
    protected static final String VERSION_PART = "3.0";
    protected static final String DLA_PART = "dla";
    protected static final String DLA_VERSION_PART = "1.0";
    protected static final String APPS_PART = "apps";
    protected static final String CHANNELS_PART = "channels";
    protected static final String USERS_PART = "users";

    /**
     * @param baseUrl the base url; if null an empty url is returned
     * @param parts parts of the url, appended to the base url from left to right
     * @return full url containing base url and the parts separated by '/', or an empty string if the
     *         result is not a valid http or https url
     */
    protected String buildURL(String baseUrl, String ... parts) {
        if(baseUrl == null) {
            Logger.d(TAG, "Server url not configured. Returning empty url");
            return "";
        }
        StringBuilder sb = new StringBuilder(baseUrl);
        for (String part : parts) {
            sb.append('/');
            sb.append(part);
        }
        Logger.d(TAG, "Build url: " + sb);
        String strUrl = sb.toString();
        try {
            URL url = new URL(strUrl);
            // Any other scheme that java.net.URL accepts, such as ftp or file, also yields an
            // empty string.
            if (url.getProtocol().equalsIgnoreCase("http") || url.getProtocol().equalsIgnoreCase("https")) {
                return url.toString();
            } else {
                Logger.e(TAG, "Invalid URL: " + strUrl);
                return "";
            }
        } catch (Exception e) {
            // A malformed string makes the URL constructor throw. Callers get an empty string,
            // never an exception.
            Logger.e(TAG, "Invalid URL: " + strUrl, e);
            return "";
        }
    }

    /**
     * When this returns null, buildURL returns an empty url.
     */
    protected static String getBaseUrl() {
        return Endpoint.getInstance().getBaseUrl();
    }
}
