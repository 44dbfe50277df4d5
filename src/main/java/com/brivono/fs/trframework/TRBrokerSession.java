package com.brivono.fs.trframework;

/**
 * A session with one lock: the device it serves, the state it reached and what the lock reported
 * (deviceSession). Sessions are found through InternalSessionFactory.
 */
class TRBrokerSession {
    private final TRDevice device;
    SessionState2 state = SessionState2.None;
    final ConnectionInfo deviceSession = new ConnectionInfo();

    TRBrokerSession(TRDevice device) {
        this.device = device;
    }

    TRDevice getDevice() {
        return device;
    }
}
