/*
 * Holds one metering entry: an id, a metering id, source and destination owner ids, and an amount,
 * all nullable. It implements JsonModel with keys such as "Metering_ID" and "FromOwner_ID".
 * Parceling writes that same JSON as one string, so the JSON keys also define the parcel format.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

public final class TRMetering implements Parcelable, JsonModel {
    private Long id;
    private Long meteringId;
    private Long fromOwnerId;
    private Long toOwnerId;
    private Integer amount;

    public Long getId() {
        return this.id;
    }

    public Long getMeteringId() {
        return this.meteringId;
    }

    public Long getFromOwnerId() {
        return this.fromOwnerId;
    }

    public Long getToOwnerId() {
        return this.toOwnerId;
    }

    public Integer getAmount() {
        return this.amount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMeteringId(Long meteringId) {
        this.meteringId = meteringId;
    }

    public void setFromOwnerId(Long fromOwnerId) {
        this.fromOwnerId = fromOwnerId;
    }

    public void setToOwnerId(Long toOwnerId) {
        this.toOwnerId = toOwnerId;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * Null fields print as "null", e.g. "Id: 5, MeteringId: 9, FromOwnerId: 1, ToOwnerId: 2,
     * Amount: null". Any formatting exception falls back to Object.toString.
     */
    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "Id: %d, MeteringId: %s, FromOwnerId: %s, ToOwnerId: %s, Amount: %s",
                this.id,
                this.meteringId,
                this.fromOwnerId,
                this.toOwnerId,
                this.amount);
        } catch (Exception ex) {
            return super.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Flags are ignored, and the whole entry travels as the JSON text from toJsonObject.
        out.writeString(this.toJsonObject().toString());
    }

    public static final Parcelable.Creator<TRMetering> CREATOR = new Parcelable.Creator<TRMetering>() {
        public TRMetering createFromParcel(Parcel in) {
            return new TRMetering(in);
        }

        public TRMetering[] newArray(int size) {
            return new TRMetering[size];
        }
    };

    /**
     * If the string does not parse to an object, every field stays null.
     */
    private TRMetering(Parcel in) {
        JSONObject jsonObject = JsonUtils.parseObject(in.readString());
        if (jsonObject != null) {
            this.fillFromJson(jsonObject);
        }
    }

    /**
     * Package-private, so outside code gets instances from parcels; all fields start null until
     * set.
     */
    TRMetering() {
    }


    /**
     * The JSON keys differ from the field names, so any key change must be made in fillFromJson
     * too, or parceled values are lost.
     */
    @Override
    public final JSONObject toJsonObject() {
        JSONObject toReturn = new JSONObject();

        JsonUtils.put(toReturn, "ID", this.getId());
        JsonUtils.put(toReturn, "Metering_ID", this.getMeteringId());
        JsonUtils.put(toReturn, "FromOwner_ID", this.getFromOwnerId());
        JsonUtils.put(toReturn, "ToOwner_ID", this.getToOwnerId());
        JsonUtils.put(toReturn, "Amount", this.getAmount());

        return toReturn;
    }

    /**
     * Sets every field through its setter, replacing earlier values with whatever the JSON gives
     * for each key.
     */
    @Override
    public final void fillFromJson(JSONObject jsonObject) {
        this.setId(JsonUtils.getLong(jsonObject, "ID"));
        this.setMeteringId(JsonUtils.getLong(jsonObject, "Metering_ID"));
        this.setFromOwnerId(JsonUtils.getLong(jsonObject, "FromOwner_ID"));
        this.setToOwnerId(JsonUtils.getLong(jsonObject, "ToOwner_ID"));
        this.setAmount(JsonUtils.getInteger(jsonObject, "Amount"));
    }
}
