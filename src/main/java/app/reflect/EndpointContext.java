/*
 * Bundles an endpoint's EndpointInfo, a SettingsStore2, an ApiConfiguration and a SessionFactory2
 * so they can be passed around as one object. Each reference is final: it is set once in the
 * constructor and returned unchanged by its getter.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.EndpointInfo;

public class EndpointContext {
    private final ApiConfiguration apiConfiguration;
    private final EndpointInfo endpointInfo;
    private final SettingsStore2 credentials;
    private final SessionFactory2 storage;

    /**
     * Callers must pass the arguments in this order: info, settings store, configuration, session
     * factory. Nothing is checked for null, so a null argument only shows up when a getter's
     * result is used.
     */
    public EndpointContext(EndpointInfo endpointInfo, SettingsStore2 settingsStore2, ApiConfiguration apiConfiguration, SessionFactory2 sessionFactory2) {
        this.endpointInfo = endpointInfo;
        this.credentials = settingsStore2;
        this.apiConfiguration = apiConfiguration;
        this.storage = sessionFactory2;
    }

    public EndpointInfo getEndpointInfo() {
        return endpointInfo;
    }

    public SessionFactory2 getStorage() {
        return storage;
    }

    public SettingsStore2 getCredentials() {
        return credentials;
    }

    public ApiConfiguration getApiConfiguration() {
        return apiConfiguration;
    }
}
