/*
 * Holds the applet version as a plain int, unchanged.
 */
package com.assaabloy.seos.access.domain;

/** What selecting the applet answered: its version. */
public final class SelectionResult {
    private final int appletVersion;

    public SelectionResult(int appletVersion) {
        this.appletVersion = appletVersion;
    }

    public int appletVersion() {
        return appletVersion;
    }
}
