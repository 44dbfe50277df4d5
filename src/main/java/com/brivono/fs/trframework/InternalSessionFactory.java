package com.brivono.fs.trframework;

import java.util.concurrent.ConcurrentHashMap;

/** The open session of each peripheral, by the peripheral's identifier. */
final class InternalSessionFactory {
    private static final ConcurrentHashMap<String, TRBrokerSession> SESSIONS = new ConcurrentHashMap<>();

    private InternalSessionFactory() { }

    /** The session open with the peripheral, or null when there is none. */
    static TRBrokerSession getSession(BeaconPeripheral peripheral) {
        String id = peripheral != null ? peripheral.getIdentifier() : null;
        return id != null ? SESSIONS.get(id) : null;
    }
}
