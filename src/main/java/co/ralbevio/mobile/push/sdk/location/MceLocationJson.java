/*
 * Converts locations to and from a flat JSON object with id, latitude, longitude, radius and
 * dwellTime keys.
 */
package co.ralbevio.mobile.push.sdk.location;

import org.json.JSONException;
import org.json.JSONObject;

/** Geofences as JSON, as the feedback broadcasts carry them. */
public class MceLocationJson {
    public static JSONObject locationToJSON(LocationApi location) throws JSONException {
        return new JSONObject().put("id", location.getId()).put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude()).put("radius", location.getRadius())
                .put("dwellTime", location.getDwellTime());
    }

    /**
     * Any missing key throws JSONException. Coordinates are read as doubles and narrowed to float,
     * and the result is always a geofence, whatever type was written.
     */
    public static MceLocation locationFromJSON(JSONObject json) throws JSONException {
        return new MceGeofence(json.getString("id"), (float) json.getDouble("latitude"), (float) json.getDouble("longitude"),
                json.getInt("radius"), json.getInt("dwellTime"));
    }
}
