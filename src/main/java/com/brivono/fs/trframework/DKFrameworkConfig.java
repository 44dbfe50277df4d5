/*
 * Supplies the fixed defaults for the MTU, connection priority and busy timeout, returned boxed.
 */
package com.brivono.fs.trframework;

/** Defaults an operation request starts from. */
final class DKFrameworkConfig {
    private DKFrameworkConfig() { }

    /** The ATT MTU a session asks the lock for. */
    static Integer defaultMtuSize() {
        // An ATT MTU of 185 leaves 182 bytes of payload per write or notification after the 3-byte
        // ATT header.
        return 185;
    }

    static ConnectionMode defaultConnectionMode() {
        return ConnectionMode.HighPriority;
    }

    /** Seconds to wait for a busy BLE stack before the operation fails. */
    static Double defaultBleBusyTimeout() {
        return 5.0;
    }
}
