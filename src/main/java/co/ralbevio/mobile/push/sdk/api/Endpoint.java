/*
 * Holds the push server's base URL for the whole process in one eagerly built singleton. The
 * volatile field makes a set on one thread visible to gets on others.
 */
package co.ralbevio.mobile.push.sdk.api;

/**
 * The push server's base URL. Null until the application sets it from its configuration.
 */
public final class Endpoint {
    private static final Endpoint INSTANCE = new Endpoint();

    private volatile String baseUrl;

    private Endpoint() {
    }

    public static Endpoint getInstance() {
        return INSTANCE;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
