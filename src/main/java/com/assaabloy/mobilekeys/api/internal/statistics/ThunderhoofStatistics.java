/*
 * Parses the server's JSON with Gson, which fills the fields by reflection without calling the
 * constructor. Feature and sensitivity queries answer false or NORMAL whenever data is absent.
 */
package com.assaabloy.mobilekeys.api.internal.statistics;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RssiSensitivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Map;

/**
 * What the eligibility server verified for a phone model: a feature map (opening type names and
 * "NFC" to true/false) and the RSSI sensitivity to use, as JSON {"features": {...}, "rssiCompensation": "NORMAL"}.
 */
public class ThunderhoofStatistics {
    public static final String NFC = "NFC";

    private final Map<String, Boolean> features;
    private final String rssiCompensation;

    public ThunderhoofStatistics(Map<String, Boolean> features, String rssiCompensation) {
        this.features = features;
        this.rssiCompensation = rssiCompensation;
    }

    public static ThunderhoofStatistics fromJson(String json) {
        // Gson returns null for empty input, and that is turned into a JsonParseException so
        // callers see one failure type.
        ThunderhoofStatistics statistics = new Gson().fromJson(json, ThunderhoofStatistics.class);
        if (statistics == null) {
            throw new JsonParseException("No statistics in the response");
        }
        return statistics;
    }

    public boolean supportsNfc() {
        return features != null && Boolean.TRUE.equals(features.get(NFC));
    }

    public boolean supportsOpeningType(OpeningType openingType) {
        // Keys are enum names, so the server must send PROXIMITY_ENHANCED spelled exactly so. A
        // missing key, a false or null value, or a null map all give false.
        return features != null && Boolean.TRUE.equals(features.get(openingType.name()));
    }

    /** The sensitivity named by the server; NORMAL when it names none or an unknown one. */
    public RssiSensitivity rssiCompensation() {
        for (RssiSensitivity sensitivity : RssiSensitivity.values()) {
            // The match is exact and case-sensitive, so "high" or a null value falls back to
            // NORMAL.
            if (sensitivity.name().equals(rssiCompensation)) {
                return sensitivity;
            }
        }
        return RssiSensitivity.NORMAL;
    }
}
