/*
 * Holds the password text exactly as decoded from ASCII.
 */
package com.assaabloy.seos.access.domain;

/** A one-time password as the applet formats it. */
public final class OtpValue {
    private final String formatted;

    public OtpValue(String formatted) {
        this.formatted = formatted;
    }

    public String formatted() {
        return formatted;
    }
}
