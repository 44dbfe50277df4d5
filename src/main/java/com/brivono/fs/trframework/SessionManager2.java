/*
 * Holds per-session state between steps; the constructor fixes device and location provider,
 * sessionState and request are set later, and reset clears only sessionState.
 */
package com.brivono.fs.trframework;

/** What a session with a device carries across its steps: the device, its last state and the location source. */
class SessionManager2 {
    TRDevice device;
    /** The SessionState2 code the session last reached, or null before it starts. */
    Integer sessionState;
    TRLocationProvider locationProvider;
    /** The operation the session serves (a clock update reuses its authentication). */
    DKOperationRequest request;

    SessionManager2(TRDevice device, TRLocationProvider locationProvider) {
        this.device = device;
        this.locationProvider = locationProvider;
    }

    /** Forgets the state of an earlier attempt. */
    void reset() {
        sessionState = null;
    }
}
