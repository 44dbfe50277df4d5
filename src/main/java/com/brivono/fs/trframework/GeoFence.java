package com.brivono.fs.trframework;

import org.json.JSONObject;

/**
 * Represents a geographic fence.
 */
class GeoFence implements JsonModel {
    private Double latitude;
    private Double longitude;
    private Integer radius;

    /**
     * Fills the JsonModel from a JSONObject.
     *
     * @param jo The JSONObject.
     */
    @Override
    public final void fillFromJson(JSONObject jo) {
        // Missing keys leave the matching field as returned by the safe getters.
        setLatitude(JsonUtils.getDouble(jo, "GpsLatitude", (Double) null));
        setLongitude(JsonUtils.getDouble(jo, "GpsLongitude", (Double) null));
        setRadius(JsonUtils.getInteger(jo, "Radius"));
    }

    /**
     * Converts the JsonModel to a JSONObject.
     *
     * @return The JSONObject.
     */
    @Override
    public final JSONObject toJsonObject() {
        final JSONObject jo = new JSONObject();
        JsonUtils.put(jo, "GpsLatitude", latitude);
        JsonUtils.put(jo, "GpsLongitude", longitude);
        JsonUtils.put(jo, "Radius", radius);
        return jo;
    }

    void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    void setRadius(Integer radius) {
        this.radius = radius;
    }

    void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
