/*
 * Base class for an opening policy: subclasses answer each scanned reader with an action, and
 * their onCreate and onDestroy hooks run when the mediator starts or stops. It also holds the
 * connection settings that the mediator passes, together with the trigger, to the opening router.
 * These are the connection mode, which defaults to BLE only, an optional network condition, and a
 * fallback-to-BLE flag that starts true.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Decides, for each scan of a reader, whether to open it; and whether to open over BLE or the network. */
public abstract class OpeningTrigger {
    public enum ConnectionMode {
        BLE_ONLY,
        NETWORK_ONLY,
        BLE_OR_NETWORK
    }

    /** Whether a reader that can be opened over the network should be. */
    public interface NetworkCondition {
        /**
         * Consulted for a reader that can be opened over the network; a true answer picks the
         * network.
         */
        boolean shoudlUseNetwork(Reader reader);
    }

    private ConnectionMode connectionMode = ConnectionMode.BLE_ONLY;
    private NetworkCondition networkCondition;
    private boolean failedNetworkShouldFallbackToBle = true;

    public abstract OpeningTriggerAction onScanReceived(Reader reader);

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        this.connectionMode = connectionMode;
    }

    public NetworkCondition getNetworkCondition() {
        return networkCondition;
    }

    public void setNetworkCondition(NetworkCondition networkCondition) {
        this.networkCondition = networkCondition;
    }

    public boolean failedNetworkShouldFallbackToBle() {
        return failedNetworkShouldFallbackToBle;
    }
}
