package co.ralbevio.mobile.push.sdk.apiinternal;

import co.ralbevio.mobile.push.sdk.api.attribute.QueuedAttributesClient;

/**
 * The SDK-internal face of the queued attributes client.
 */
public interface QueuedAttributesClientInternal extends QueuedAttributesClient {
}
