/*
 * Keeps the persisted enter, dwell and activation state of each geofence in a process-wide
 * singleton. The constructor loads the list from LocationPreferences once and indexes it by id;
 * each change edits the cached objects and then writes the whole list back through save.
 * setGeofenceActive adds or drops states, and setGeofenceEntered and setGeofenceDwelled record
 * transitions reported by GeofenceBroadcastReceiver. normalize reconciles the states with a fresh
 * device location and sends exit events for geofences the device has left.
 */
package co.ralbevio.mobile.push.sdk.location;

import android.content.Context;
import android.location.Location;

import co.ralbevio.mobile.push.sdk.SdkTags;
import co.ralbevio.mobile.push.sdk.location.cognitive.CognitiveLocationDatabaseHelper;
import co.ralbevio.mobile.push.sdk.location.cognitive.CustomLocation;
import co.ralbevio.mobile.push.sdk.location.cognitive.Place;
import co.ralbevio.mobile.push.sdk.util.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GeofenceStateManager implements SdkTags {

    private static final String TAG = "@Location.$Geofence.@State";
    /**
     * Taken by normalize, setGeofenceActive, setGeofenceEntered, setGeofenceDwelled and
     * GeofenceBroadcastReceiver, so that a state check and its update are not interleaved.
     */
    public final static Object SYNC_OBJ = new Object();

    private static GeofenceStateManager instance;

    /**
     * The first call fixes the context; later calls return that instance whatever context they
     * pass.
     */
    public static GeofenceStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceStateManager(context);
        }
        return instance;
    }

    public final Context context;
    /**
     * The list is what save persists and the map gives lookup by id. Both must be edited together
     * so they hold the same objects.
     */
    public final List<GeofenceState> geofenceStates;
    public final Map<String, GeofenceState> geofenceIdToState;

    private GeofenceStateManager(Context context) {
        this.context = context;
        geofenceStates = LocationPreferences.getGeofenceStates(context);
        geofenceIdToState = new HashMap<>();
        for (GeofenceState state : geofenceStates) {
            geofenceIdToState.put(state.getId(), state);
        }
        Logger.d(TAG, "Current geofences state: " + geofenceStates, "Loc", "Geo");
    }

    /**
     * Writes the full list, not just the changed entry, so each mutator calls it after any change.
     */
    private void save() {
        LocationPreferences.setGeofenceStates(context, geofenceStates);
    }

    public void setAllNotOnDevice() {
        for (GeofenceState state : geofenceStates) {
            state.setSetOnDevice(false);
        }
        Logger.d(TAG, "setAllNotOnDevice: " + geofenceStates, "Loc", "Geo");
        save();
    }

    /**
     * Clears only the active flag and leaves the states in the list. normalize later reactivates
     * those the saved locations state still lists as active.
     */
    public void deactivateAll() {
        for (GeofenceState state : geofenceStates) {
            state.setActive(false);
        }
        Logger.d(TAG, "setAllNotOnDevice: " + geofenceStates, "Loc", "Geo");
        save();
    }

    public void normalize(Location currLocation) {
        synchronized (SYNC_OBJ) {
            boolean changed = false;
            // Removals are applied after the loop, because removing from geofenceStates during
            // for-each iteration would throw ConcurrentModificationException.
            List<GeofenceState> toRemove = new LinkedList<>();
            List<GeofenceState> toSendExit = new LinkedList<>();
            LocationPreferences.LocationsState savedLocationState = LocationPreferences.getCurrentLocationsState(context);
            Logger.d(TAG, "Normalize start: " + savedLocationState + " , " + geofenceStates, "Loc", "Geo");
            for (GeofenceState gf : geofenceStates) {
                // Reactivate geofences that the saved locations state lists as active
                if (!gf.isActive() && (savedLocationState.getActiveGeofenceIds().contains(gf.getId()))) {
                    gf.setActive(true);
                    changed = true;
                    Logger.d(TAG, "Reactivating geofence " + gf, "Loc", "Geo");
                }
                // An inactive geofence that was not entered, or whose center is still within
                // radius, stays as it is.
                if (!gf.isActive()) {
                    if (gf.isEntered()) {
                        Location gfLoc = new Location("");
                        gfLoc.setLatitude(gf.getLatitude());
                        gfLoc.setLongitude(gf.getLongitude());
                        // distanceTo returns meters. With the center 120 m away and radius 100,
                        // the device counts as outside.
                        if (gfLoc.distanceTo(currLocation) > gf.getRadius()) {
                            Logger.d(TAG, "Entered geofence not active and exited " + gf.getId(), "Loc", "Geo");
                            toSendExit.add(gf);

                            Logger.d(TAG, "Removing deactivated geofence " + gf.getId(), "Loc", "Geo");
                            toRemove.add(gf);
                        }
                    }
                    continue;
                }
                if (gf.isEntered()) {
                    Location gfLoc = new Location("");
                    gfLoc.setLatitude(gf.getLatitude());
                    gfLoc.setLongitude(gf.getLongitude());
                    if (gfLoc.distanceTo(currLocation) > gf.getRadius()) {
                        Logger.d(TAG, "Entered geofence active and exited " + gf.getId(), "Loc", "Geo");
                        toSendExit.add(gf);
                        // Clearing both flags lets the next enter and dwell transitions pass the
                        // receiver's checks.
                        gf.setEntered(false);
                        gf.setDwelled(false);
                        changed = true;
                    }
                }
            }

            if (!toRemove.isEmpty()) {
                for (GeofenceState gf : toRemove) {
                    geofenceStates.remove(gf);
                    geofenceIdToState.remove(gf.getId());
                }
                changed = true;
            }

            if (!toSendExit.isEmpty()) {
                for (GeofenceState state : toSendExit) {
                    String org = "geofence";
                    String geofenceId = state.getId();
                    // Same rule as the receiver: "custom_" ids report origin "custom" and the id
                    // without the seven-character prefix.
                    if (geofenceId.startsWith("custom_")) {
                        geofenceId = geofenceId.substring(7);
                        org = "custom";
                    }
                    LocationEventsIntentService.sendLocationEvent(context, org, geofenceId, "exit");
                }
            }

            // Saves only when a flag flipped or a state was removed.
            if (changed) {
                save();
            }
            Logger.d(TAG, "After normalize: " + geofenceStates, "Loc", "Geo");
        }
    }

    /**
     * true builds a fresh, not-entered state from the stored definition when none exists, then
     * marks it active with the given setOnDevice. false forgets the state and, if the device was
     * inside, sends an exit event.
     */
    public void setGeofenceActive(String geofenceId, boolean topActive, boolean setOnDevice) {
        synchronized (SYNC_OBJ) {
            GeofenceState gs = geofenceIdToState.get(geofenceId);
            Logger.d(TAG, "Setting geofence active " + gs + " (" + topActive + ")", "Loc", "Geo");

            if (topActive) {
                if (gs == null) {
                    // The custom state keeps the prefixed id, while the lookup uses the bare id.
                    // The place supplies the center, and the custom location supplies radius and
                    // dwell time.
                    if (geofenceId.startsWith("custom_")) {
                        String customId = geofenceId.substring(7);
                        CognitiveLocationDatabaseHelper cognitiveLocationDatabaseHelper = CognitiveLocationDatabaseHelper.getInstance(context);
                        CustomLocation customLocation = cognitiveLocationDatabaseHelper.getCustomLocationAccess().getInstance(customId);
                        Place place = cognitiveLocationDatabaseHelper.getPlaceAccess().getPlaceById(customLocation.getPlaceId());

                        gs = new GeofenceState(geofenceId, place.getCenterLatitude(), place.getCenterLongitude(), customLocation.getRadius(), customLocation.getDwellTime(), false, false, false);
                    } else {
                        MceGeofence geofence = (MceGeofence) LocationManager.getLocation(context, geofenceId);
                        gs = new GeofenceState(geofence.getId(), geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius(), geofence.getDwellTime(), false, false, false);
                    }
                    geofenceStates.add(gs);
                    geofenceIdToState.put(geofenceId, gs);
                }
                gs.setActive(true);
                gs.setSetOnDevice(setOnDevice);
                save();
            } else {
                if (gs != null) {
                    geofenceStates.remove(gs);
                    geofenceIdToState.remove(geofenceId);
                    // The list is saved without the entry before the exit event goes out.
                    save();
                    if (gs.isEntered()) {
                        String org = "geofence";
                        geofenceId = gs.getId();
                        if (geofenceId.startsWith("custom_")) {
                            geofenceId = geofenceId.substring(7);
                            org = "custom";
                        }
                        LocationEventsIntentService.sendLocationEvent(context, org, geofenceId, "exit");
                    }
                }
            }
        }
    }

    public void setGeofenceEntered(String id, boolean entered) {
        synchronized (SYNC_OBJ) {
            GeofenceState gs = geofenceIdToState.get(id);
            Logger.d(TAG, "Setting geofence entered " + gs + " (" + entered + ")", "Loc", "Geo");

            if (gs != null) {
                gs.setEntered(entered);
                // Entering stamps the current time and leaving resets it to -1. Either way dwelled
                // is cleared, so each stay needs its own dwell. Unknown ids are ignored without
                // saving.
                gs.setEnterTime(entered ? System.currentTimeMillis() : -1);
                gs.setDwelled(false);
                save();
            }
        }
    }

    public void setGeofenceDwelled(String id) {
        synchronized (SYNC_OBJ) {
            GeofenceState gs = geofenceIdToState.get(id);
            Logger.d(TAG, "Setting geofence dwelled " + gs, "Loc", "Geo");

            if (gs != null) {
                gs.setDwelled(true);
                save();
            }
        }
    }

    /**
     * Returns null for unknown ids, which GeofenceBroadcastReceiver treats as allowing any
     * transition.
     */
    public GeofenceState getGeofenceState(String id) {
        return geofenceIdToState.get(id);
    }
}
