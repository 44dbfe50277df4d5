/*
 * Immutable pair of connect and read timeouts, in milliseconds, of the type
 * NetworkReaderController.networkConfiguration returns.
 */
package com.assaabloy.mobilekeys.api.network;

/** Timeouts of network reader openings. */
public class NetworkParameters {
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    public NetworkParameters() {
        // Both timeouts default to 5000 ms.
        this(5000, 5000);
    }

    public NetworkParameters(int connectTimeoutMillis, int readTimeoutMillis) {
        // Zero or negative values are rejected, so both getters always return at least 1.
        if (connectTimeoutMillis <= 0 || readTimeoutMillis <= 0) {
            throw new IllegalArgumentException("Timeouts must be positive");
        }
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    public int connectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public int readTimeoutMillis() {
        return readTimeoutMillis;
    }
}
