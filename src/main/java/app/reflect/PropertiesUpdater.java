/*
 * Sends the endpoint's properties to the backend only when they differ from those last accepted.
 * resolve builds the property map from the shared EndpointContext's endpoint info, credentials and
 * API configuration plus the app properties. It then digests the map and compares the result with
 * the digest held in the credentials. On a mismatch it PUTs the map as JSON to the download URL
 * with the auth token, and stores the new digest only on success. Every path ends in a
 * CallbackOutcome for the given callback, which carries an ApiException when something fails.
 */
package app.reflect;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.UpdateProperties;
import com.google.gson.Gson;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.Adler32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class responsible for updating mobile key endpoint properties
 */
public class PropertiesUpdater implements Response2 {
    private final static Logger logger = LoggerFactory.getLogger(HttpResponse.class);

    private final EndpointApi httpClient;
    private final MobileKeysCallback callback;
    private final EndpointContext store;
    private final ApplicationProperty[] appProperties;

    /**
     * Creates an instance of PropertiesUpdater.
     *
     * @param httpClient    Client used for communications with the backend
     * @param callback      A mobile keys callback listening for api results and errors
     * @param store         Access to the endpoint information and credentials
     * @param appProperties Application properties for mobile key
     */
    public PropertiesUpdater(final EndpointApi httpClient,
                       final MobileKeysCallback callback,
                       final EndpointContext store,
                       final ApplicationProperty... appProperties) {
        this.httpClient = httpClient;
        this.callback = callback;
        this.store = store;
        this.appProperties = appProperties;
    }

    /**
     * Computes an Adler32 checksum over all non-empty property values of the given map.
     *
     * @param props The properties for which the checksum is to be calculated.
     * @return The computed checksum.
     */
    public static long computePropertiesChecksum(final Map<EndpointApiProperty, String> props) {
        // Null or empty values are skipped, so {A="x", B=""} checksums the same as {A="x"}. An
        // empty map returns 1, Adler32's starting value. Adler32 depends on the order of its
        // input, so the result follows the map's value order.
        final Adler32 adler = new Adler32();
        props
                .values()
                .stream()
                .filter(value -> value != null && !value.isEmpty())
                .forEach(value -> adler.update(value.getBytes(Charset.forName(StringDecoder.decodeNameWide("", (char) (ConstantSourceB.getConstantA() ^ 0xBA093E72), (char) (ConstantSourceA.getConstantD() ^ 0x980404CE), (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF9A6))))));
        return adler.getValue();
    }

    /**
     * Both URL parts come from the stored endpoint info, so that info must be present before
     * resolve runs.
     */
    private String buildDownloadUrl() {
        return EndpointUrlBuilder.buildDownloadUrl(this.store.getEndpointInfo().getDirectDownloadURL(),
                this.store.getEndpointInfo().getSeosId());
    }

    @Override
    public Response3 resolve() {
        final var buildProperties = EndpointPropertyBuilder.buildProperties(this.store.getEndpointInfo(), this.store.getCredentials(),
                this.store.getApiConfiguration(), this.appProperties);
        // When this digest equals the stored one, no request is sent and the outcome carries no
        // error.
        String propsChecksum = MapDigestKt.digest(buildProperties);
        if (!propsChecksum.equals(this.store.getCredentials().getPropertiesChecksum())) {
            try {
                var updateProperties = new Gson().toJson(new UpdateProperties()
                        .withProperties(buildProperties));
                var httpResponse = this.httpClient.sendWithBody(this.buildDownloadUrl(), updateProperties,
                        EndpointApi.HttpMethod.PUT, this.store.getCredentials().getAuthToken());
                if (httpResponse.isSuccessful()) {
                    // The digest is saved only after a successful response, so a failed upload
                    // leaves the digests unequal and the next resolve sends the map again.
                    this.store.getCredentials().setPropertiesChecksum(propsChecksum);
                    // For a personalized endpoint, the Seos state for its id is also stamped with
                    // the current time in milliseconds.
                    if (store.getEndpointInfo().isPersonalized()) {
                        this.store.getCredentials().updateSeosState(this.store.getEndpointInfo().getSeosId(),
                                System.currentTimeMillis());
                    }
                } else {
                    // The error message joins the HTTP status code and the response body.
                    return new CallbackOutcome(this.callback,
                            new ApiException(InternalErrorCode.INTERNAL_ERROR, StringDecoder.decodeName("", (char) (ConstantSourceC.getConstantB() ^ 0x4CDEF95A), (char) (CharKeyA.getConstantC() ^ 0xAA995516)) +
                                    httpResponse.getStatusCode() + StringDecoder.decodeName("", (char) (ConstantSourceA.getConstantD() ^ 0x980404AC), (char) (ConstantSourceA.getConstantD() ^ 0x980404CC)) + httpResponse.getBody()));
                }
            } catch (CommunicationException e) {
                e.getMessage();
                // Communication failures map to SERVER_COMMUNICATION_FAILED, with the exception as
                // the cause. Any other exception propagates to the caller.
                return new CallbackOutcome(this.callback,
                        new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, e));
            }
        }
        return new CallbackOutcome(this.callback);
    }

}
