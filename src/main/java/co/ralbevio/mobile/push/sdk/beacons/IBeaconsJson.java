/*
 * Converts IBeacon to and from a flat JSON object; both methods use the same keys, so a written
 * beacon reads back with the same fields.
 */
package co.ralbevio.mobile.push.sdk.beacons;

import org.json.JSONException;
import org.json.JSONObject;

public class IBeaconsJson {
    public static JSONObject iBeaconToJSON(IBeacon beacon) throws JSONException {
        // The float coordinates are widened to double when stored, so 1.1f is written as
        // 1.100000023841858.
        return new JSONObject().put("id", beacon.getId()).put("uuid", beacon.getProximityUUID())
                .put("major", beacon.getMajor()).put("minor", beacon.getMinor())
                .put("latitude", beacon.getLatitude()).put("longitude", beacon.getLongitude())
                .put("dwellTime", beacon.getDwellTime());
    }

    public static IBeacon iBeaconFromJSON(JSONObject json) throws JSONException {
        // id, uuid, major and minor are required and throw JSONException when missing; latitude,
        // longitude and dwellTime default to 0.
        return new IBeacon(json.getString("id"), json.getString("uuid"), json.getInt("major"), json.getInt("minor"),
                (float) json.optDouble("latitude", 0), (float) json.optDouble("longitude", 0), json.optInt("dwellTime", 0));
    }
}
