/*
 * Immutable beacon region value: the id, coordinate and dwell time are held by MceLocation, and
 * this type adds only the three iBeacon identifiers.
 */
package co.ralbevio.mobile.push.sdk.beacons;

import co.ralbevio.mobile.push.sdk.location.MceLocation;

/** An iBeacon region: proximity UUID, major and minor, placed at a coordinate. */
public class IBeacon extends MceLocation {
    private final String proximityUUID;
    private final int major;
    private final int minor;

    public IBeacon(String id, String proximityUUID, int major, int minor, float latitude, float longitude, int dwellTime) {
        // The fourth superclass argument is always 0 for beacons, and only the dwell time comes
        // from the caller.
        super(id, latitude, longitude, 0, dwellTime);
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
