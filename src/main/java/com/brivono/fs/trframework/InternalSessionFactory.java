/*
 * Keeps one session per peripheral identifier in a shared concurrent map, which create fills or
 * reuses, getSession reads and remove clears.
 */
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

    /**
     * The session in use with the peripheral, else a new one for the request's device (registered
     * until it ends; one left behind unused is replaced).
     */
    static TRBrokerSession create(BeaconPeripheral peripheral, DKOperationRequest request) {
        // compute runs atomically per key, so concurrent callers cannot register two sessions for
        // one peripheral.
        return SESSIONS.compute(peripheral.getIdentifier(),
                (id, session) -> session != null && session.inUse ? session : new TRBrokerSession(peripheral, request.getDevice()));
    }

    static void remove(TRBrokerSession session) {
        String id = session.target != null ? session.target.getIdentifier() : null;
        // Removal happens only while the entry still maps to this session, so ending a replaced
        // session leaves its successor registered.
        if (id != null) SESSIONS.remove(id, session);
    }
}
