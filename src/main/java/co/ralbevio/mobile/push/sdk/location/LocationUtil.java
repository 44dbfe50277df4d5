/*
 * Provides spherical-earth geometry and JSON conversion for location data. The private helpers
 * apply the great-circle destination formula: from a start point in radians, an angular distance
 * (meters divided by EARTH_RADIUS_IN_METERS) and a bearing measured from north, they give the end
 * point, and the non-radian variants convert it to degrees. fuzzLocation and getLocationBounds are
 * built on these helpers. The JSON methods come in pairs whose key names and value types match.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.location.Location;

import java.security.SecureRandom;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtil {

    /**
     * Dividing a distance in meters by this gives the central angle in radians: 1000 m is about
     * 0.000157 rad, roughly 0.009 degrees.
     */
    public static final double EARTH_RADIUS_IN_METERS = 6372797.6;
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private LocationUtil() {
    }

    private static float getLatitudeInRadians(float lat1, double distance, float bearing) {
        // Bearing 0 gives cos(bearing)=1 and moves north by the full angle, and bearing PI moves
        // south. Bearings PI/2 and 3PI/2 leave the latitude nearly unchanged for small distances.
        return (float) Math.asin(Math.sin(lat1) * Math.cos(distance) + Math.cos(lat1) * Math.sin(distance) * Math.cos(bearing));
    }

    private static float getLongitudeInRadians(float lat1, float lon1, double distance, float bearing) {
        // The longitude step needs the destination latitude, so that latitude is computed first
        // from the same inputs.
        float lat2 = getLatitudeInRadians(lat1, distance, bearing);
        // The sign of sin(bearing) sets the direction of the longitude change: east for bearings
        // below PI, west above.
        return (float) (lon1 + Math.atan2(Math.sin(bearing) * Math.sin(distance) * Math.cos(lat1), Math.cos(distance) - Math.sin(lat1) * Math.sin(lat2)));
    }

    private static float getLatitude(float lat1, double distance, float bearing) {
        return getLatitudeInRadians(lat1, distance, bearing) * (float) (180.0 / Math.PI);
    }

    private static float getLongitude(float lat1, float lon1, double distance, float bearing) {
        return getLongitudeInRadians(lat1, lon1, distance, bearing) * (float) (180.0 / Math.PI);
    }

    public static Location fuzzLocation(Location location, int radius) {
        // Radius 0 gives angle 0, so the original coordinates come back, to float precision.
        double centralAngle = radius / EARTH_RADIUS_IN_METERS;
        // The bearing is uniform in [0, 2PI), so the point moves exactly radius meters in a random
        // direction and lands on the circle, not inside it.
        float bearing = (float) (new SecureRandom().nextDouble() * 2 * Math.PI);
        float lat1 = (float) (location.getLatitude() * (float) (Math.PI / 180.0));
        float lon1 = (float) (location.getLongitude() * (float) (Math.PI / 180.0));

        // Only latitude and longitude are set, and no other field of the input is carried over.
        Location fuzzed = new Location("fuzz");
        fuzzed.setLatitude(getLatitude(lat1, centralAngle, bearing));
        fuzzed.setLongitude(getLongitude(lat1, lon1, centralAngle, bearing));

        return fuzzed;
    }

    /**
     * Takes degrees and returns degrees: lat 0, lon 0 and radius 1000 give about -0.009 to 0.009
     * on both axes.
     */
    public static LocationBounds getLocationBounds(float lat1, float lon1, int radius) {
        double centralAngle = radius / EARTH_RADIUS_IN_METERS;
        float lat1Rad = lat1 * (float) (Math.PI / 180.0);
        float lon1Rad = lon1 * (float) (Math.PI / 180.0);

        //our locations encompass a square around our points.
        // go in all four directions: 0, 1/2 of PI, PI and 3/2 of PI
        float latBearing180 = getLatitude(lat1Rad, centralAngle, (float) Math.PI);
        float latBearing0 = getLatitude(lat1Rad, centralAngle, 0);
        float lonBearing90 = getLongitude(lat1Rad, lon1Rad, centralAngle, (float) (Math.PI / 2));
        float lonBearing270 = getLongitude(lat1Rad, lon1Rad, centralAngle, (float) (3 * Math.PI / 2));

        //find bottom left and upper right bounds
        return new LocationBounds(Math.min(latBearing180, latBearing0), Math.min(lonBearing90, lonBearing270), Math.max(latBearing180, latBearing0), Math.max(lonBearing90, lonBearing270));
    }

    public static JSONObject refAreaToJSON(LocationPreferences.ReferenceArea area) throws JSONException {
        JSONObject ret = new JSONObject();

        // lastSynced is stored as epoch milliseconds and is left out when absent.
        if (area.getLastSynched() != null) {
            ret.put("lastSynced", area.getLastSynched().getTime());
        }
        if (area.getLocation() != null) {
            // Coordinates are written as strings, and refAreaFromJSON reads all four coordinate
            // keys whenever latitude is present.
            ret.put(LATITUDE, String.valueOf(area.getLocation().getLatitude()));
            ret.put(LONGITUDE, String.valueOf(area.getLocation().getLongitude()));
            ret.put("realLatitude", String.valueOf(area.getRealLocation().getLatitude()));
            ret.put("realLongitude", String.valueOf(area.getRealLocation().getLongitude()));
        }

        // Radius is written unconditionally because refAreaFromJSON reads it with getInt.
        ret.put("radius", area.getRadius());

        return ret;
    }

    public static JSONObject locationToJSON(Location location) throws JSONException {
        JSONObject ret = new JSONObject();

        // A null location gives an empty object, which locationFromJSON turns back into null.
        if (location != null) {
            ret.put(LATITUDE, location.getLatitude());
            ret.put(LONGITUDE, location.getLongitude());
            ret.put("provider", location.getProvider());
            // Accuracy, bearing and speed are stored as strings, while latitude, longitude and
            // altitude stay numbers; locationFromJSON parses each the same way.
            ret.put("accuracy", String.valueOf(location.getAccuracy()));
            ret.put("bearing", String.valueOf(location.getBearing()));
            ret.put("speed", String.valueOf(location.getSpeed()));
            ret.put("altitude", location.getAltitude());
        }

        return ret;
    }

    public static Location locationFromJSON(JSONObject obj) throws JSONException {
        Location location = null;

        // A latitude key marks a full record: provider and every other key are then required, and
        // a missing one throws JSONException.
        if (obj.has("latitude")) {
            String provider = obj.getString("provider");
            location = new Location(provider);
            location.setLatitude(obj.getDouble(LATITUDE));
            location.setLongitude(obj.getDouble(LONGITUDE));
            location.setAccuracy(Float.parseFloat(obj.getString("accuracy")));
            location.setBearing(Float.parseFloat(obj.getString("bearing")));
            location.setSpeed(Float.parseFloat(obj.getString("speed")));
            location.setAltitude(obj.getDouble("altitude"));
        }

        return location;
    }

    public static LocationPreferences.ReferenceArea refAreaFromJSON(JSONObject obj) throws JSONException {

        // A missing lastSynced becomes Date(0), not null, so a restored area always has a date.
        Date lastSynced = new Date(obj.optLong("lastSynced", 0));

        Location location = null;
        Location realLocation = null;
        if (obj.has(LATITUDE)) {
            // Parsing as float keeps only about seven significant digits of the written double
            // values.
            float lat = Float.parseFloat(obj.getString(LATITUDE));
            float lon = Float.parseFloat(obj.getString(LONGITUDE));
            float realLat = Float.parseFloat(obj.getString("realLatitude"));
            float realLon = Float.parseFloat(obj.getString("realLongitude"));

            location = new Location("");
            location.setLatitude(lat);
            location.setLongitude(lon);
            realLocation = new Location("");
            realLocation.setLatitude(realLat);
            realLocation.setLongitude(realLon);
        }

        // getInt throws JSONException when radius is missing.
        int radius = obj.getInt("radius");

        return new LocationPreferences.ReferenceArea(location, realLocation, radius, lastSynced);
    }

    /**
     * Holds the box from getLocationBounds in degrees: the min fields are the south-west corner
     * and the max fields the north-east corner.
     */
    public static class LocationBounds {
        private final float minLatitude;
        private final float minLongitude;
        private final float maxLatitude;
        private final float maxLongitude;

        public LocationBounds(float minLatitude, float minLongitude, float maxLatitude, float maxLongitude) {
            this.minLatitude = minLatitude;
            this.minLongitude = minLongitude;
            this.maxLatitude = maxLatitude;
            this.maxLongitude = maxLongitude;
        }

        public float getMaxLatitude() {
            return maxLatitude;
        }

        public float getMaxLongitude() {
            return maxLongitude;
        }

        public float getMinLatitude() {
            return minLatitude;
        }

        public float getMinLongitude() {
            return minLongitude;
        }

    }

}
