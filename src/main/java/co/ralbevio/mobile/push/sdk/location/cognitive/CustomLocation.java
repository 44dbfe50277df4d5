/*
 * Describes one row of the custom_location table, each field mapped to a column by annotation. It
 * is exposed through the location interface so it can be used wherever other locations are.
 */
package co.ralbevio.mobile.push.sdk.location.cognitive;

import co.ralbevio.mobile.push.sdk.location.LocationApi;
import co.ralbevio.mobile.push.sdk.util.db.Database;

/** An app-defined geofence around a place. */
@Database.Table(name = "custom_location")
public class CustomLocation implements LocationApi {
    /**
     * The id is the primary key, must be non-null and is unique per row.
     */
    @Database.Column(name = "custom_location_id", id = true, notNull = true, primaryKey = true)
    private String id;

    /**
     * Links the row to a place by that place's id; the ascending index serves lookups by place.
     */
    @Database.Column(name = "place_id", index = "ASC")
    private String placeId;

    @Database.Column(name = "latitude")
    private float latitude;

    @Database.Column(name = "longitude")
    private float longitude;

    @Database.Column(name = "radius")
    private int radius;

    @Database.Column(name = "dwell_time")
    private int dwellTime;

    /**
     * Leaves every field at its default (null id, zero coordinates, radius and dwell time); the
     * full constructor is the one that fills them.
     */
    public CustomLocation() {
    }

    public CustomLocation(String id, String placeId, float latitude, float longitude, int radius, int dwellTime) {
        this.id = id;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTime = dwellTime;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public float getLatitude() {
        return latitude;
    }

    @Override
    public float getLongitude() {
        return longitude;
    }

    @Override
    public int getRadius() {
        return radius;
    }

    @Override
    public int getDwellTime() {
        return dwellTime;
    }
}
