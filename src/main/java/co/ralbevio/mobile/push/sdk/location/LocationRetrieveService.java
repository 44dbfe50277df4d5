/*
 * Picks the freshest last-known fix the device already holds, records whether location is
 * available and why not, then hands that fix to location syncing and geofence normalization before
 * broadcasting it to the app. No new fix is requested; only cached readings from enabled providers
 * are compared. Availability is recorded on every path, and the sync, the normalization and the
 * broadcast all see the same fix.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Process;

import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import org.json.JSONException;

/**
 * Reads the device's last known location, brings the geofence states in line with it and tells
 * the app (LOCATION_UPDATE).
 */
public class LocationRetrieveService {
    private static final String TAG = "LocationRetrieveService";

    /**
     * The force flag only shows up in the log line when no fix is found; it does not change what
     * the method does.
     */
    public static void startLocationUpdates(Context context, boolean force) {
        // Either fine or coarse permission is enough; the method stops with reason "permission"
        // only when both are denied.
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            LocationAvailabilityTracker.INSTANCE.updateAvailability(context, false, "permission");
            return;
        }
        android.location.LocationManager system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : system.getProviders(true)) {
            @SuppressWarnings("MissingPermission")
            Location location = system.getLastKnownLocation(provider);
            // The newest reading wins by its timestamp. For example, a GPS fix at 1000 ms and a
            // network fix at 2000 ms yield the network one. On equal times the provider seen first
            // is kept, because the test is strictly greater.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        LocationAvailabilityTracker.INSTANCE.updateAvailability(context, best != null, best == null ? "noLocation" : null);
        if (best == null) {
            Logger.d(TAG, "No location known (force: " + force + ")", "Loc");
            return;
        }
        LocationManager.syncLocations(context, best);
        GeofenceStateManager.getInstance(context).normalize(best);
        Bundle extras = new Bundle();
        try {
            extras.putString("co.ralbevio.mobile.push.sdk.LOCATION", LocationUtil.locationToJSON(best).toString());
        } catch (JSONException e) {
            Logger.e(TAG, "Failed to write location", e, "Loc");
        }
        MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.LOCATION_UPDATE, extras, null);
    }
}
