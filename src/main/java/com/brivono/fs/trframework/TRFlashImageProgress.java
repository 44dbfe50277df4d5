/*
 * Tracks the flashing of one firmware image: its step in the State sequence, the fraction
 * transmitted, and time metrics for transmit, reboot, verify and total time. Package code moves
 * the state and progress and drives the metrics, and public getters expose them. The object is
 * parceled as one JSON string that stores the state as its ordinal. listFromJson rebuilds a list
 * of these from a JSON array under a given key.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TRFlashImageProgress implements Parcelable {

    public enum State {
        Pending,
        Transmit,
        WaitForReboot,
        Verify,
        Complete;
        
        /**
         * Linear search by ordinal: 2 gives WaitForReboot, and any value out of range, such as -1,
         * gives null. State is stored as its ordinal, so reordering or inserting constants changes
         * what stored values mean.
         */
        static State fromOrdinal(int value) {
            for (State entry : values()) {
                if (entry.ordinal() == value)
                    return entry;
                    
            }
        
            return null;
        }
    }

    TRFirmwareImage image;

    State state;
    /**
     * The metrics are final, so they are reset or filled from JSON in place and never replaced.
     */
    final TimeMetric transmitTimeMetric = new TimeMetric();
    final TimeMetric rebootTimeMetric = new TimeMetric();
    final TimeMetric verifyTimeMetric = new TimeMetric();
    final TimeMetric totalTimeMetric = new TimeMetric();
    float transmitProgress;

    public TRFirmwareImage getImage() {
        return this.image;
    }

    public State getState() {
        return this.state;
    }

    public long getTransmitTime() {
        return this.transmitTimeMetric.getDuration();
    }

    public long getRebootTime() {
        return this.rebootTimeMetric.getDuration();
    }

    public long getVerifyTime() {
        return this.verifyTimeMetric.getDuration();
    }

    public long getTotalTime() {
        return this.totalTimeMetric.getDuration();
    }

    public float getTransmitProgress() {
        return this.transmitProgress;
    }

    /**
     * Leaves the image and state null. listFromJson fills such instances through readFromJson.
     */
    TRFlashImageProgress() {
    }

    TRFlashImageProgress(TRFirmwareImage firmwareImage) {
        this.image = firmwareImage;
        this.state = State.Pending;
        this.transmitProgress = 0.0F;
    }

    void resetTimeMetrics() {
        this.transmitTimeMetric.reset(false);
        this.rebootTimeMetric.reset(false);
        this.verifyTimeMetric.reset(false);
        this.totalTimeMetric.reset(false);
    }

    /**
     * If the string does not parse, the image and state stay null, progress stays 0 and the
     * metrics keep their newly built values.
     */
    private TRFlashImageProgress(Parcel in) {
        JSONObject jsonObject = JsonUtils.parseObject(in.readString());
        if (jsonObject != null) {
            this.readFromJson(jsonObject);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.toJsonObject().toString());
    }

    public static final Parcelable.Creator<TRFlashImageProgress> CREATOR = new Parcelable.Creator<TRFlashImageProgress>() {
        public TRFlashImageProgress createFromParcel(Parcel in) {
            return new TRFlashImageProgress(in);
        }

        public TRFlashImageProgress[] newArray(int size) {
            return new TRFlashImageProgress[size];
        }
    };

    private static enum FlashProgressJsonKey {
        image,
        state,
        transmitTimeMetric,
        rebootTimeMetric,
        verifyTimeMetric,
        totalTimeMetric,
        transmitProgress
    }

    /**
     * Image and state are left out when null. The four metrics and the progress are always
     * written.
     */
    JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        if (this.image != null) {
            JsonUtils.put(jsonObject, FlashProgressJsonKey.image, TRFirmwareImage.jsonSerializer.toJson(this.image));
        }

        if (this.state != null) {
            // Stores the ordinal, e.g. Verify is written as 3.
            JsonUtils.put(jsonObject, FlashProgressJsonKey.state, Integer.valueOf(this.state.ordinal()));
        }

        JsonUtils.put(jsonObject, FlashProgressJsonKey.transmitTimeMetric, this.transmitTimeMetric.toJsonObject());
        JsonUtils.put(jsonObject, FlashProgressJsonKey.rebootTimeMetric, this.rebootTimeMetric.toJsonObject());
        JsonUtils.put(jsonObject, FlashProgressJsonKey.verifyTimeMetric, this.verifyTimeMetric.toJsonObject());
        JsonUtils.put(jsonObject, FlashProgressJsonKey.totalTimeMetric, this.totalTimeMetric.toJsonObject());
        JsonUtils.put(jsonObject, FlashProgressJsonKey.transmitProgress, Float.valueOf(this.transmitProgress));
        return jsonObject;
    }

    void readFromJson(JSONObject jsonObject) {
        // Cleared first, so an absent image key leaves null instead of keeping an earlier image
        // when an instance is read again.
        this.image = null;
        JSONObject imageObject = JsonUtils.getJsonObject(jsonObject, FlashProgressJsonKey.image.name());
        if (imageObject != null) {
            this.image = TRFirmwareImage.jsonSerializer.fromJson(imageObject);
        }

        // A missing state key reads as -1, which fromOrdinal maps to null, so a null state
        // round-trips.
        this.state = State.fromOrdinal(JsonUtils.getInt(jsonObject, FlashProgressJsonKey.state.name(), -1));
        this.transmitTimeMetric.fillFromJson(JsonUtils.getJsonObject(jsonObject, FlashProgressJsonKey.transmitTimeMetric.name()));
        this.rebootTimeMetric.fillFromJson(JsonUtils.getJsonObject(jsonObject, FlashProgressJsonKey.rebootTimeMetric.name()));
        this.verifyTimeMetric.fillFromJson(JsonUtils.getJsonObject(jsonObject, FlashProgressJsonKey.verifyTimeMetric.name()));
        this.totalTimeMetric.fillFromJson(JsonUtils.getJsonObject(jsonObject, FlashProgressJsonKey.totalTimeMetric.name()));
        this.transmitProgress = (float) JsonUtils.optDouble(jsonObject, FlashProgressJsonKey.transmitProgress.name());
    }

    /**
     * The key is taken as any object and converted with toString, so an enum constant can be
     * passed directly. A missing array gives an empty list, never null, and elements are read into
     * new instances in array order.
     */
    static ArrayList<TRFlashImageProgress> listFromJson(JSONObject parentJsonObject, Object flashImageProgressList) {
        ArrayList<TRFlashImageProgress> arrayList = new ArrayList<TRFlashImageProgress>();
        JSONArray jsonArray = JsonUtils.getJsonArray(parentJsonObject, flashImageProgressList.toString());
        if (jsonArray != null) {
            ArrayList<JSONObject> flashImageProgressJsonObjects = JsonUtils.toObjectList(jsonArray);
            if (flashImageProgressJsonObjects != null) {
                for (JSONObject jsonObject : flashImageProgressJsonObjects) {
                    TRFlashImageProgress newItem = new TRFlashImageProgress();
                    newItem.readFromJson(jsonObject);
                    arrayList.add(newItem);
                }
            }
        }

        return arrayList;
    }
}
