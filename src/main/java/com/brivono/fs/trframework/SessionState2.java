/*
 * Gives each session state a fixed integer code, 0 to 11 in declaration order, so a state can be
 * stored as a number and recovered with fromValue.
 */
package com.brivono.fs.trframework;

/** The state of a session with a lock, in the order a session passes through them. */
enum SessionState2 {
    None(0),
    Disconnected(1),
    Connecting(2),
    ServiceDiscovery(3),
    CharNotificationSetup(4),
    WaitForRestart(5),
    Connected(6),
    Authenticating(7),
    Authenticated(8),
    Disconnecting(9),
    CharNotificationTeardown(10),
    ClosingConnection(11);

    final int code;

    SessionState2(int code) {
        this.code = code;
    }

    /** The state with this code; null or an unknown code gives None. */
    static SessionState2 fromValue(Integer code) {
        // Example: 6 gives Connected, 42 gives None.
        if (code != null) for (SessionState2 s : values()) if (s.code == code) return s;
        return None;
    }
}
