/*
 * Steps of a reader session, with two checks that group them: final states end the session, and
 * early setup states allow a reconnect.
 */
package com.assaabloy.mobilekeys.api.ble;

/** States of a BLE session with a reader. */
public enum SessionState {
    CLOSED,
    CONNECTING,
    CONNECTED,
    DISCOVERING,
    DISCOVERED,
    REQUESTING_MTU_UPDATE,
    MTU_UPDATED,
    REQUEST_CONNECTION_PRIORITY,
    SUBSCRIBING,
    SUBSCRIBED,
    UNSUBSCRIBED,
    TRANSMIT,
    RECEIVE,
    DISCONNECTING,
    DISCONNECTED,
    TIMEOUT;

    /** The session is over and cannot go on. */
    public boolean isFinal() {
        return this == CLOSED || this == DISCONNECTED || this == TIMEOUT;
    }

    /** A disconnect in this state may be retried: the connection was still being set up. */
    public boolean canReconnect() {
        // The two sets do not overlap, and DISCONNECTING counts as neither final nor
        // reconnectable.
        return this == CONNECTING || this == CONNECTED || this == DISCOVERING;
    }
}
