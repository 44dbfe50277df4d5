/*
 * A location type that adds nothing to its parent and passes every value through unchanged.
 */
package co.ralbevio.mobile.push.sdk.location;

public class MceGeofence extends MceLocation {
    public MceGeofence(String id, float latitude, float longitude, int radius, int dwellTime) {
        super(id, latitude, longitude, radius, dwellTime);
    }
}
