/*
 * A process-wide registry of tethered broker sessions keyed by device serial, shared across
 * threads through a ConcurrentHashMap.
 */
package com.brivono.fs.trframework;

import java.util.concurrent.ConcurrentHashMap;

/** The locks the phone keeps a standing (tethered) connection to, by serial number. */
final class TetherManager {
    private static final ConcurrentHashMap<String, TRBrokerSession> TETHERS = new ConcurrentHashMap<>();

    private TetherManager() { }

    /** The tethered session of the device, or null when it is not tethered. */
    static TRBrokerSession findTether(TRDevice device) {
        String serial = device != null ? device.getSerialNumber() : null;
        // ConcurrentHashMap rejects null keys, so a null device or serial is answered with null
        // before the lookup.
        return serial != null ? TETHERS.get(serial) : null;
    }
}
