/*
 * fetchResponse picks its request from whether an acknowledgement is pending: without one it asks
 * for the endpoint's commands, and with one it answers that command. The URL is rebuilt from the
 * download base and the Seos id on every call, and the token is reread from the store each time,
 * so a changed token applies to the next request.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/**
 * Fetches the key server's commands for this endpoint (GET the endpoint's direct-download URL) and
 * acknowledges each one (PUT its acknowledgement to the URL plus the command id).
 */
public class EndpointUpdateTask extends SeosCommandProcessor {
    private final String directDownloadUrl;
    private final String seosId;
    private final SettingsStore2 store;

    public EndpointUpdateTask(String directDownloadUrl, String seosId, SettingsStore2 store, EndpointApi client,
            SessionFactory2 storage, MobileKeysCallback callback, ErrorReporter reporter) {
        super(directDownloadUrl, seosId, store, client, storage, callback, reporter);
        this.directDownloadUrl = directDownloadUrl;
        this.seosId = seosId;
        this.store = store;
    }

    protected String endpointUrl() {
        return EndpointUrlBuilder.buildDownloadUrl(directDownloadUrl, seosId);
    }

    protected String authorization() {
        return store.getAuthToken();
    }

    @Override
    public HttpResponse fetchResponse(EndpointApi client) throws ApiException2 {
        CommandResponse acknowledgement = getPendingAcknowledgement();
        if (acknowledgement == null) {
            return client.sendEmpty(endpointUrl(), EndpointApi.HttpMethod.GET, authorization());
        }
        // For endpoint URL U and command id 3, the acknowledgement JSON is sent by PUT to U/3.
        return client.sendWithBody(endpointUrl() + "/" + acknowledgement.getCommandId(), acknowledgement.getJson(),
                EndpointApi.HttpMethod.PUT, authorization());
    }
}
