/*
 * Holds the 64-bit counter value read from the applet, unchanged.
 */
package com.assaabloy.seos.access.domain;

/** How many one-time passwords the applet generated. */
public final class OtpCounter {
    private final long counter;

    public OtpCounter(long counter) {
        this.counter = counter;
    }

    public long counter() {
        return counter;
    }
}
