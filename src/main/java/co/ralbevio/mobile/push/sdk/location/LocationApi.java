/*
 * Read-only accessors for a watched location, returned for example by LocationManager.getLocation.
 */
package co.ralbevio.mobile.push.sdk.location;

/** A location the SDK watches: id, center, radius in meters and dwell time in seconds. */
public interface LocationApi {
    String getId();

    float getLatitude();

    float getLongitude();

    int getRadius();

    int getDwellTime();
}
