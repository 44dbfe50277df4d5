/*
 * Static helpers for stored locations and geofences. verifyLocationTasks keeps the repeating
 * LocationSyncTask in step with the enable setting and the registration state. syncLocations
 * decides from the stored reference area whether to refetch locations from the server, then always
 * re-registers geofences around the device. fetchLocations replaces the locations database and the
 * reference area on success, and registerGeofences updates GeofenceStateManager and the stored
 * active ids.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;
import android.location.Location;

import co.ralbevio.mobile.push.sdk.MceServerUrl;
import co.ralbevio.mobile.push.sdk.api.MceSdk;
import co.ralbevio.mobile.push.sdk.api.SdkState;
import co.ralbevio.mobile.push.sdk.job.MceJobRegistry;
import co.ralbevio.mobile.push.sdk.task.MceSdkTaskScheduler;
import co.ralbevio.mobile.push.sdk.util.HttpHelper;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks up stored locations, keeps the location sync job in line with the settings and syncs the
 * stored locations and registered geofences with the device's position.
 */
public class LocationManager {
    private static final String TAG = "LocationManager";
    /** Radius in metres of the area whose locations are fetched from the server. */
    static final int SYNC_RADIUS = 50000;
    /** Radius in metres around the device within which stored geofences are registered. */
    static final int GEOFENCE_RADIUS = 5000;
    /** The position sent to the server is moved this many metres in a random direction. */
    private static final int FUZZ_RADIUS = 1000;

    /** The stored location with this id, or null. */
    public static LocationApi getLocation(Context context, String locationId) {
        // A null cursor from the database gives null, the same as a missing row.
        LocationsDatabaseHelper.LocationCursor cursor =
                LocationsDatabaseHelper.geGeofencesDatabaseHelper(context).getLocation(locationId);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLocation() : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Starts the location sync job when locations are enabled on a registered SDK and it is not
     * scheduled; cancels it when locations are off.
     */
    public static void verifyLocationTasks(Context context, boolean fromJob) {
        // The sync counts as scheduled when the registry holds an id for LocationSyncJob.
        boolean scheduled = MceJobRegistry.getInstance(context).getJobId(LocationSyncJob.class.getName()) != null;
        if (!LocationPreferences.isEnableLocations(context)) {
            if (scheduled) {
                // Cancelling needs no registration check; only starting does.
                MceSdkTaskScheduler.cancel(context, LocationSyncTask.getInstance());
            }
        } else if (!scheduled && SdkState.REGISTERED.equals(MceSdk.getRegistrationClient().getSdkState(context))) {
            Logger.d(TAG, "Starting location sync (from job: " + fromJob + ")", "Loc");
            MceSdkTaskScheduler.startRepeatingTask(context, LocationSyncTask.getInstance(), null, false);
        }
    }

    /**
     * Fetches the locations around the device from the server when none were synced for where it
     * is (none yet, it moved more than half the synced radius away, or the sync interval passed),
     * then registers the stored geofences within GEOFENCE_RADIUS and drops the others.
     */
    public static void syncLocations(Context context, Location current) {
        LocationPreferences.ReferenceArea area = LocationPreferences.getReferenceArea(context);
        // Distance is measured from the real, unfuzzed center. With the 50000 m sync radius,
        // moving more than 25000 m away triggers a fetch; with the default 300000 ms interval, so
        // does a sync older than 5 minutes.
        if (area == null || area.getRealLocation() == null || area.getRealLocation().distanceTo(current) > area.getRadius() / 2f
                || System.currentTimeMillis() - area.getLastSynched().getTime() >= LocationPreferences.getSyncInterval(context)) {
            fetchLocations(context, current);
        }
        // Runs even when the fetch fails, using whatever locations are stored.
        registerGeofences(context, current);
    }

    private static void fetchLocations(Context context, Location current) {
        // Only the fuzzed position leaves the device; the real one is kept locally in the
        // reference area.
        Location fuzzed = LocationUtil.fuzzLocation(current, FUZZ_RADIUS);
        try {
            String query = new JSONObject().put("latitude", fuzzed.getLatitude()).put("longitude", fuzzed.getLongitude())
                    .put("radius", SYNC_RADIUS).toString();
            HttpHelper.Response response = HttpHelper.post(new LocationsUrl().build(context), query);
            if (response.getHttpResponseCode() != 200) {
                Logger.d(TAG, "Location sync failed: " + response.getHttpResponseCode(), "Loc");
                // On a non-200 answer the database and reference area stay as they were, so the
                // next sync tries again.
                return;
            }
            JSONArray locations = new JSONObject(response.getResponseMessage()).getJSONArray("locations");
            LocationsDatabaseHelper database = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context);
            // Cleared only after the response parsed into a locations array, so an answer without
            // one keeps the previous locations.
            database.clear();
            for (int i = 0; i < locations.length(); i++) {
                MceLocation location = MceLocationJson.locationFromJSON(locations.getJSONObject(i));
                // Each location is stored with a bounds box from its center and radius, the same
                // kind of bounds registerGeofences searches with.
                database.addGeofence((MceGeofence) location,
                        LocationUtil.getLocationBounds(location.getLatitude(), location.getLongitude(), location.getRadius()));
            }
            // Written last, so a reference area exists only after a full successful fetch.
            LocationPreferences.setReferenceArea(context, new LocationPreferences.ReferenceArea(fuzzed, current, SYNC_RADIUS, new Date()));
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Location sync failed", e, "Loc");
        }
    }

    private static void registerGeofences(Context context, Location current) {
        Set<String> near = new HashSet<>();
        // Bounds box of GEOFENCE_RADIUS around the device; only geofence rows found in it are
        // collected.
        LocationsDatabaseHelper.LocationCursor cursor = LocationsDatabaseHelper.geGeofencesDatabaseHelper(context).findLocations(
                LocationUtil.getLocationBounds((float) current.getLatitude(), (float) current.getLongitude(), GEOFENCE_RADIUS));
        try {
            for (boolean row = cursor.getCount() > 0; row; row = cursor.moveToNext()) {
                MceLocation location = cursor.getLocation();
                if (location instanceof MceGeofence) {
                    near.add(location.getId());
                }
            }
        } finally {
            cursor.close();
        }
        GeofenceStateManager states = GeofenceStateManager.getInstance(context);
        // Iterates a copy so the loop is unaffected if setGeofenceActive changes geofenceStates.
        for (GeofenceState state : new ArrayList<>(states.geofenceStates)) {
            // Ids starting with custom_ are never switched off here, even when far away.
            if (!near.contains(state.getId()) && !state.getId().startsWith("custom_")) {
                states.setGeofenceActive(state.getId(), false, false);
            }
        }
        // Every near geofence is set active, including ones already active.
        for (String id : near) {
            states.setGeofenceActive(id, true, false);
        }
        // The active geofence ids are replaced by the near set, while the tracked beacon ids are
        // carried over unchanged.
        LocationPreferences.setCurrentLocationsState(context, new LocationPreferences.LocationsState(near,
                new HashSet<>(LocationPreferences.getCurrentLocationsState(context).getTrackedBeaconsIds())));
        Logger.d(TAG, "Geofences registered: " + near, "Loc", "Geo");
    }

    private static class LocationsUrl extends MceServerUrl {
        String build(Context context) {
            // Path is the base URL, the DLA parts, the app key and locations.
            return buildURL(getBaseUrl(), DLA_PART, DLA_VERSION_PART, APPS_PART, MceSdk.getRegistrationClient().getAppKey(context), "locations");
        }
    }
}
