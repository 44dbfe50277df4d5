/*
 * Immutable readback step. A null APDU list reads back as an empty one, so callers can loop
 * without a null check; a non-null list is returned as stored, not copied.
 */
package com.assaabloy.mobilekeys.api.internal.readback;

import java.util.Collections;
import java.util.List;

/** A readback step from the server: its session and the APDUs (hex) to run. */
public class Apdus {
    private final String sessionId;
    private final List<String> readbackApdus;

    public Apdus(String sessionId, List<String> readbackApdus) {
        this.sessionId = sessionId;
        this.readbackApdus = readbackApdus;
    }

    public String getSessionId() {
        return sessionId;
    }

    public List<String> getReadbackApdus() {
        return readbackApdus == null ? Collections.<String>emptyList() : readbackApdus;
    }
}
