/*
 * Stores location settings and state in the SDK preferences, mostly as JSON text under fixed keys.
 * Readers catch JSON errors and fall back to a default, an empty state, a partial list or null.
 * LocationManager reads the enable flag, sync interval and reference area to decide on syncing,
 * and writes the reference area and active geofence ids back.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;
import android.location.Location;

import co.ralbevio.mobile.push.sdk.Preferences;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Location settings, the tracked locations and the stored geofence states. */
public class LocationPreferences extends Preferences {
    private static final String TAG = "LocationPreferences";
    private static final String ENABLE_LOCATIONS = "enableLocations";
    private static final String SYNC_INTERVAL = "locationSyncInterval";
    private static final String LOCATIONS_STATE = "locationsState";
    private static final String GEOFENCE_STATES = "geofenceStates";
    private static final String REFERENCE_AREA = "referenceArea";
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long DEFAULT_SYNC_INTERVAL = 5 * 60 * 1000L;

    public static boolean isEnableLocations(Context context) {
        // Locations stay off until enabled.
        return getBoolean(context, ENABLE_LOCATIONS, false);
    }

    public static void setEnableLocations(Context context, boolean enable) {
        setBoolean(context, ENABLE_LOCATIONS, enable);
    }

    /** Milliseconds between location syncs. */
    public static long getSyncInterval(Context context) {
        return getLong(context, SYNC_INTERVAL, DEFAULT_SYNC_INTERVAL);
    }

    /**
     * Value in milliseconds, compared directly with elapsed time in syncLocations.
     */
    public static void setSyncInterval(Context context, long interval) {
        setLong(context, SYNC_INTERVAL, interval);
    }

    public static LocationsState getCurrentLocationsState(Context context) {
        try {
            // Missing arrays become empty sets through toSet.
            JSONObject json = new JSONObject(getString(context, LOCATIONS_STATE, "{}"));
            return new LocationsState(toSet(json.optJSONArray("geofences")), toSet(json.optJSONArray("beacons")));
        } catch (JSONException e) {
            Logger.e(TAG, "Unreadable locations state", e);
            // Unreadable text gives an empty state rather than null, so callers can read its sets
            // without checks.
            return new LocationsState(new HashSet<String>(), new HashSet<String>());
        }
    }

    public static void setCurrentLocationsState(Context context, LocationsState state) {
        try {
            // Key names must match those read by getCurrentLocationsState.
            setString(context, LOCATIONS_STATE, new JSONObject()
                    .put("geofences", new JSONArray(state.getActiveGeofenceIds()))
                    .put("beacons", new JSONArray(state.getTrackedBeaconsIds())).toString());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store locations state", e);
        }
    }

    private static Set<String> toSet(JSONArray array) throws JSONException {
        Set<String> set = new HashSet<>();
        // A null array gives an empty set, and repeated ids collapse to one.
        for (int i = 0; array != null && i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    public static List<GeofenceState> getGeofenceStates(Context context) {
        List<GeofenceState> states = new ArrayList<>();
        try {
            // The catch is outside the loop, so one bad entry or missing field ends reading and
            // only the states before it are returned.
            JSONArray array = new JSONArray(getString(context, GEOFENCE_STATES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                GeofenceState state = new GeofenceState(json.getString("id"), (float) json.getDouble("latitude"),
                        (float) json.getDouble("longitude"), json.getInt("radius"), json.getInt("dwellTime"),
                        json.getBoolean("entered"), json.getBoolean("dwelled"), json.getBoolean("active"));
                state.setEnterTime(json.getLong("enterTime"));
                state.setSetOnDevice(json.getBoolean("setOnDevice"));
                states.add(state);
            }
        } catch (JSONException e) {
            Logger.e(TAG, "Unreadable geofence states", e);
        }
        return states;
    }

    public static void setGeofenceStates(Context context, List<GeofenceState> states) {
        JSONArray array = new JSONArray();
        try {
            for (GeofenceState state : states) {
                // getGeofenceStates reads these keys back along with id, latitude, longitude,
                // radius and dwellTime, so names on both sides must stay in step.
                array.put(MceLocationJson.locationToJSON(state).put("entered", state.isEntered())
                        .put("dwelled", state.isDwelled()).put("active", state.isActive())
                        .put("enterTime", state.getEnterTime()).put("setOnDevice", state.isSetOnDevice()));
            }
            // Saved only after every state is converted, so a failure leaves the stored list as it
            // was.
            setString(context, GEOFENCE_STATES, array.toString());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store geofence states", e);
        }
    }

    /** The area the locations were last synced for, or null before the first sync. */
    public static ReferenceArea getReferenceArea(Context context) {
        String json = getString(context, REFERENCE_AREA, null);
        try {
            return json == null ? null : LocationUtil.refAreaFromJSON(new JSONObject(json));
        } catch (JSONException e) {
            Logger.e(TAG, "Unreadable reference area", e);
            // An unreadable area is treated like none, which makes the next syncLocations fetch
            // again.
            return null;
        }
    }

    public static void setReferenceArea(Context context, ReferenceArea area) {
        try {
            // LocationUtil does the JSON conversion both ways, so the format lives there.
            setString(context, REFERENCE_AREA, LocationUtil.refAreaToJSON(area).toString());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to store reference area", e);
        }
    }

    /** The geofences active on the device and the iBeacons being tracked. */
    public static class LocationsState {
        /**
         * The given sets are kept as they are, not copied, so later changes to them show through.
         */
        private final Set<String> activeGeofenceIds;
        private final Set<String> trackedBeaconsIds;

        public LocationsState(Set<String> activeGeofenceIds, Set<String> trackedBeaconsIds) {
            this.activeGeofenceIds = activeGeofenceIds;
            this.trackedBeaconsIds = trackedBeaconsIds;
        }

        public Set<String> getActiveGeofenceIds() {
            return activeGeofenceIds;
        }

        /**
         * Returned as a Collection; registerGeofences copies it into a new HashSet before storing.
         */
        public Collection<String> getTrackedBeaconsIds() {
            return trackedBeaconsIds;
        }

        @Override
        public String toString() {
            return "LocationsState{geofences=" + activeGeofenceIds + ", beacons=" + trackedBeaconsIds + "}";
        }
    }

    /**
     * The area locations were last synced for: the fuzzed center sent to the server, the real
     * one, the radius and when.
     */
    public static class ReferenceArea {
        /**
         * Fuzzed center, the one sent to the server.
         */
        private final Location location;
        /**
         * Real device position, used for the distance check in syncLocations.
         */
        private final Location realLocation;
        /**
         * Radius in metres, half of which is the distance that triggers a refetch.
         */
        private final int radius;
        /**
         * Time of the successful fetch, compared against the sync interval.
         */
        private final Date lastSynched;

        public ReferenceArea(Location location, Location realLocation, int radius, Date lastSynched) {
            this.location = location;
            this.realLocation = realLocation;
            this.radius = radius;
            this.lastSynched = lastSynched;
        }

        public Location getLocation() {
            return location;
        }

        public Location getRealLocation() {
            return realLocation;
        }

        public int getRadius() {
            return radius;
        }

        public Date getLastSynched() {
            return lastSynched;
        }
    }
}
