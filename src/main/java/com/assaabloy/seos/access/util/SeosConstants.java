/*
 * Holds the applet's AID and hands it out only as a copy.
 */
package com.assaabloy.seos.access.util;

/** Constants of the key applet. */
public final class SeosConstants {
    /** The applet's AID: a proprietary (F) RID chosen by this project, then "KEYS". */
    private static final byte[] APPLET_AID = {(byte) 0xF0, 0x41, 0x4C, 0x4C, 0x41, 0x4B, 0x45, 0x59, 0x53};

    private SeosConstants() {
    }

    /**
     * A fresh clone each time keeps callers from changing the shared constant.
     */
    public static byte[] getSeosAppletAid() {
        return APPLET_AID.clone();
    }
}
