/*
 * One row of the place table: an id plus a center point given as float latitude and longitude,
 * which custom locations refer to through their place_id.
 */
package co.ralbevio.mobile.push.sdk.location.cognitive;

import co.ralbevio.mobile.push.sdk.util.db.Database;

/** A place a custom location sits at. */
@Database.Table(name = "place")
public class Place {
    @Database.Column(name = "place_id", id = true, notNull = true, primaryKey = true)
    private String id;

    @Database.Column(name = "center_latitude")
    private float centerLatitude;

    @Database.Column(name = "center_longitude")
    private float centerLongitude;

    /**
     * All fields stay at their defaults, even though id is declared not-null for the table.
     */
    public Place() {
    }

    public Place(String id, float centerLatitude, float centerLongitude) {
        this.id = id;
        this.centerLatitude = centerLatitude;
        this.centerLongitude = centerLongitude;
    }

    public String getId() {
        return id;
    }

    public float getCenterLatitude() {
        return centerLatitude;
    }

    public float getCenterLongitude() {
        return centerLongitude;
    }
}
