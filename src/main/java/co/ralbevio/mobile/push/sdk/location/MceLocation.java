/*
 * Holds the fields shared by geofences and iBeacons (id, center latitude and longitude, radius and
 * dwell time) and exposes them through the LocationApi getters. Its setters are package-private,
 * so only code in this package can change a location after construction.
 */
package co.ralbevio.mobile.push.sdk.location;

public abstract class MceLocation implements LocationApi {
    protected String id;
    protected float latitude;
    protected float longitude;
    protected int radius;
    protected int dwellTime;

    public MceLocation(String id, float latitude, float longitude, int radius, int dwellTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.dwellTime = dwellTime;
    }


    @Override
    public String toString() {

        // Prints all five fields, for example id a at 1.5, 2.5 with radius 100 and dwell time 30
        // gives {a [1.5, 2.5] radius: 100 dwellTime: 30}.
        return "{" + id + " [" + latitude + ", " + longitude + "] radius: " + radius + " dwellTime: " + dwellTime + "}";
    }

    @Override
    public int getDwellTime() {
        return dwellTime;
    }

    @Override
    public String getId() {
        return id;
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

    void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    void setId(String id) {
        this.id = id;
    }

    void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    void setRadius(int radius) {
        this.radius = radius;
    }
}
