package co.ralbevio.mobile.push.sdk.apiinternal;

import co.ralbevio.mobile.push.sdk.attributes.AttributesClientImpl;
import co.ralbevio.mobile.push.sdk.attributes.QueuedAttributesClientImpl;
import co.ralbevio.mobile.push.sdk.util.MainThreadExecutor;

import java.util.concurrent.Executor;

public final class MceSdkInternal {

    /**
     * One queued client is created when this class loads and is shared by every caller of
     * getQueuedAttributesClient.
     */
    private static final QueuedAttributesClientInternal QUEUED_ATTRIBUTES_CLIENT = new QueuedAttributesClientImpl();

    private MceSdkInternal() {
    }

    /**
     *
     * @return instance of the AttributesClient
     * @param executor executor passed to the client
     */
    public static AttributesClientInternal getAttributesClient(Executor executor) {

        // A new client is built on each call. This is enough because pending callbacks live in a
        // static map, not in the instance.
        return new AttributesClientImpl(executor);
    }

    /** 
     * Gets the instance of the AttributesClient. To get instance of the internal client
     * @param runOnMain  indicates whether the client is created with the main thread executor
     * @return instance of the AttributesClient,
     */
    public static AttributesClientInternal getAttributesClient(boolean runOnMain) {

        // Without runOnMain, the no-argument constructor is used, which chains to the shared
        // single-thread attribute executor.
        return runOnMain ? new AttributesClientImpl(new MainThreadExecutor()) : new AttributesClientImpl();
    }

    /**
     *
     * @return instance of the QueuedAttributesClientInternal
     */
    public static QueuedAttributesClientInternal getQueuedAttributesClient() {

        return QUEUED_ATTRIBUTES_CLIENT;
    }

}
