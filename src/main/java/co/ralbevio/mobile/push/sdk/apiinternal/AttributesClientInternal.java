package co.ralbevio.mobile.push.sdk.apiinternal;

import co.ralbevio.mobile.push.sdk.api.attribute.AttributesClient;

/**
 * The SDK-internal face of the attributes client.
 */
public interface AttributesClientInternal extends AttributesClient {
}
