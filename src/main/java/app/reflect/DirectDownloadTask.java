/*
 * Reuses the endpoint update flow and changes only the request sent while no acknowledgement is
 * pending: a DELETE instead of a GET.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;

/** Unregisters the endpoint: asks the key server to remove it (DELETE), then runs the commands it sends back. */
public class DirectDownloadTask extends EndpointUpdateTask {
    public DirectDownloadTask(String directDownloadUrl, String seosId, SettingsStore2 store, EndpointApi client,
            SessionFactory2 storage, MobileKeysCallback callback, ErrorReporter reporter) {
        super(directDownloadUrl, seosId, store, client, storage, callback, reporter);
    }

    @Override
    public HttpResponse fetchResponse(EndpointApi client) throws ApiException2 {
        // Once a command's acknowledgement is pending, the parent's PUT to the URL plus the
        // command id is sent instead.
        if (getPendingAcknowledgement() == null) {
            return client.sendEmpty(endpointUrl(), EndpointApi.HttpMethod.DELETE, authorization());
        }
        return super.fetchResponse(client);
    }
}
