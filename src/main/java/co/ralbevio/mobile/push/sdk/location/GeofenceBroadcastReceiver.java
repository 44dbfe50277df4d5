/*
 * Handles geofence transition broadcasts from Google Play services location. onReceive decodes the
 * GeofencingEvent and drops missing events, errors and transition kinds other than enter, exit and
 * dwell, then hands the triggering geofences to processGeofenceEvent. Under
 * GeofenceStateManager.SYNC_OBJ, that method checks each geofence's stored state so that repeated
 * transitions are ignored, and records the new state. It then sends a location event through
 * LocationEventsIntentService and broadcasts the location as JSON feedback through
 * MessagingManager. Request ids prefixed with "custom_" are resolved against the cognitive custom
 * location store instead of LocationManager.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.api.Constants;
import co.ralbevio.mobile.push.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import co.ralbevio.mobile.push.sdk.messaging.MessagingManager;
import co.ralbevio.mobile.push.sdk.util.Logger;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceBroadcastReceiver extends BroadcastReceiver implements SdkTags {

    private static final String TAG = "@Location.@Geofence.@BroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "onReceive", "Loc", "Geo");
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // With no event to read, nothing is processed. On API 29 and later the only extra step is
        // a log line when ACCESS_BACKGROUND_LOCATION is not granted.
        if (intent == null || geofencingEvent == null) {
            if (Build.VERSION.SDK_INT >= 29) {
                if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                    Logger.d(TAG, "Background locations are not enabled", "Loc", "Geo");
                }
            }
            Logger.d(TAG, "Geofence data is null " + intent, "Loc", "Geo");
        } else if (geofencingEvent.hasError()) {
            String errorCodeStr = getErrorString(geofencingEvent.getErrorCode());
            Logger.e(TAG, "Failed to process geofence event: " + errorCodeStr, "Loc", "Geo");
        } else {
            int transitionType = geofencingEvent.getGeofenceTransition();
            Logger.d(TAG, "received geofence event: " + transitionType, "Loc", "Geo");
            // Only the three kinds handled by processGeofenceEvent pass; any other value is logged
            // and ignored.
            if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER
                    || transitionType == Geofence.GEOFENCE_TRANSITION_EXIT
                    || transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                List<Geofence> triggeredGeofences = geofencingEvent.getTriggeringGeofences();
                Logger.v(TAG, "onHandleIntent: received geofences: " + createGeofencesRegionIdListString(triggeredGeofences),
                        "Loc", "Geo");
                // A null or empty triggering list skips processing, since there is no request id
                // to act on.
                if (triggeredGeofences != null && !triggeredGeofences.isEmpty()) {
                    processGeofenceEvent(context, transitionType, triggeredGeofences);
                }
            } else {
                Logger.v(TAG, "onHandleIntent: unhandled transition type: " + transitionType, "Loc", "Geo");
            }
        }
    }

    /**
     * Builds log-only text of request ids: geofences "a" and "b" give "{a, b}", and a null or
     * empty list gives "{}". The first id goes in before the loop, so the separator only falls
     * between ids.
     */
    private String createGeofencesRegionIdListString(List<Geofence> geofences) {
        StringBuilder res = new StringBuilder("{");

        if (geofences != null && !geofences.isEmpty()) {
            res.append(geofences.get(0).getRequestId());

            for (int i = 1; i < geofences.size(); i++) {
                res.append(", ").append(geofences.get(i).getRequestId());
            }
        }

        res.append("}");

        return res.toString();
    }

    /**
     * Takes an id whose "custom_" prefix is already removed. Custom ids are read from the
     * cognitive custom location table, others through LocationManager.
     */
    private LocationApi getlocationApi(Context context, String geofenceId, boolean isCustom){
        LocationApi location;
        if (isCustom){
            CognitiveLocationDatabaseHelper cognitiveLocationDatabaseHelper = CognitiveLocationDatabaseHelper.getInstance(context);
            location = cognitiveLocationDatabaseHelper.getCustomLocationAccess().getInstance(geofenceId);
        } else {
            location = LocationManager.getLocation(context, geofenceId);
        }
        // The fallback keeps the feedback broadcast going when no location is found. The JSON then
        // carries the id with latitude and longitude 0 and radius and dwell time -1, in
        // constructor order.
        if (location == null) {//If null create default location object (empty values)
            location = new MceGeofence(geofenceId, 0, 0, -1, -1);
        }
        return location;
    }

    /**
     * Holds the same lock as GeofenceStateManager's mutators, so reading a state and updating it
     * are not interleaved. The nested synchronized blocks in setGeofenceEntered and
     * setGeofenceDwelled re-enter the monitor this thread already owns, which Java allows.
     */
    private void processGeofenceEvent(Context context, int transitionType, List<Geofence> geofences) {
        synchronized (GeofenceStateManager.SYNC_OBJ) {
            GeofenceStateManager geofenceStateManager = GeofenceStateManager.getInstance(context);
            JSONObject json;
            Bundle bundle;
            for (Geofence geofence : geofences) {
                String geofenceId = geofence.getRequestId();
                // The state is keyed by the full request id, prefix included, and the set calls
                // below use that same key. A null state lets every transition through.
                GeofenceState geofenceState = geofenceStateManager.getGeofenceState(geofenceId);
                String locationName = "geofence";
                boolean isCustom = false;
                // Custom locations carry a "custom_" prefix in their request id
                if (geofenceId.startsWith("custom_")) {
                    // "custom_" is seven characters, so "custom_42" becomes "42" for the event and
                    // the lookup.
                    geofenceId = geofenceId.substring(7);
                    isCustom = true;
                    locationName = "custom";
                }

                // Each branch updates the state and sends the location event before building JSON.
                // A JSONException therefore skips only that geofence's feedback broadcast, and the
                // loop continues.
                try {
                    if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        // A repeated enter is ignored. setGeofenceEntered also stamps the enter
                        // time and clears the dwelled flag.
                        if (geofenceState == null || !geofenceState.isEntered()) {
                            GeofenceStateManager.getInstance(context).setGeofenceEntered(geofence.getRequestId(), true);
                            LocationEventsIntentService.sendLocationEvent(context, locationName, geofenceId, "enter");
                            LocationApi location = getlocationApi(context, geofenceId, isCustom);
                            json = MceLocationJson.locationToJSON(location);
                            bundle = new Bundle();
                            bundle.putString("co.ralbevio.mobile.push.sdk.GEOFENCE", json.toString());
                            MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.GEOFENCE_ENTRY, bundle,  null);
                        }
                    } else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        // Exit passes when the state is unknown or currently entered; marking it
                        // not entered resets the enter time to -1.
                        if (geofenceState == null || geofenceState.isEntered()) {
                            GeofenceStateManager.getInstance(context).setGeofenceEntered(geofence.getRequestId(), false);
                            LocationEventsIntentService.sendLocationEvent(context, locationName, geofenceId, "exit");
                            LocationApi location = getlocationApi(context, geofenceId, isCustom);
                            json = MceLocationJson.locationToJSON(location);
                            bundle = new Bundle();
                            bundle.putString("co.ralbevio.mobile.push.sdk.GEOFENCE", json.toString());
                            MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.GEOFENCE_EXIT, bundle,  null);
                        }
                    } else if (transitionType == Geofence.GEOFENCE_TRANSITION_DWELL) {
                        // Dwell fires at most once per stay, because the next enter or exit clears
                        // the flag through setGeofenceEntered.
                        if (geofenceState == null || !geofenceState.isDwelled()) {
                            GeofenceStateManager.getInstance(context).setGeofenceDwelled(geofence.getRequestId());
                            LocationEventsIntentService.sendLocationEvent(context, locationName, geofenceId, "dwell");
                            LocationApi location = getlocationApi(context, geofenceId, isCustom);
                            json = MceLocationJson.locationToJSON(location);
                            bundle = new Bundle();
                            bundle.putString("co.ralbevio.mobile.push.sdk.GEOFENCE", json.toString());
                            MessagingManager.broadcastFeedback(context, Constants.Feedback.BroadcastAction.GEOFENCE_DWELL, bundle,  null);
                        }
                    }
                } catch (JSONException exc){
                    //Nothing to do
                }
            }
        }
    }

    /**
     * Maps three geofencing status codes to text; every other code gives "Unknown error".
     */
    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return "Geofence not available";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many geofences";
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error";
        }
    }
}
