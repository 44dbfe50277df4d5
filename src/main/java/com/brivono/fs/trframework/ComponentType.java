/*
 * Names the firmware components a version report can carry, maps their numeric index back to a
 * constant, and gives each a long name for display and a two-letter code.
 */
package com.brivono.fs.trframework;

/** The firmware components of a lock, by the index its version reports carry. */
enum ComponentType {
    MainFirmware(0, "Main firmware", "FW"),
    Bootloader(1, "Bootloader", "BL"),
    Radio(2, "Radio", "RF");

    private final int index;
    private final String friendlyName;
    private final String shortName;

    ComponentType(int index, String friendlyName, String shortName) {
        this.index = index;
        this.friendlyName = friendlyName;
        this.shortName = shortName;
    }

    static ComponentType fromIndex(int index) {
        // Scans the constants in declaration order; an index with no constant, such as 3, gives
        // null, so callers check before use.
        for (ComponentType t : values()) if (t.index == index) return t;
        return null;
    }

    String getFriendlyName() {
        return friendlyName;
    }

    String getShortName() {
        return shortName;
    }
}
