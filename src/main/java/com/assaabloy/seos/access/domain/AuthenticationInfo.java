/*
 * Stores the key OID and the raw 64-bit time value read from the last-authentication object.
 */
package com.assaabloy.seos.access.domain;

/** The last reader authentication the applet recorded. */
public final class AuthenticationInfo {
    private final Oid oid;
    private final long timestamp;

    public AuthenticationInfo(Oid oid, long timestamp) {
        this.oid = oid;
        // Kept exactly as the parser read it; no unit conversion happens here.
        this.timestamp = timestamp;
    }

    public Oid oid() {
        return oid;
    }

    public long timestamp() {
        return timestamp;
    }
}
