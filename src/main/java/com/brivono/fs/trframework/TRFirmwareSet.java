/*
 * Describes a named set of firmware images for a product, built from a firmware-set record or from
 * JSON. One ParcelJsonSerializer handles both JSON directions and also backs the parcel methods,
 * so its keys define the parcel format. matchesBrokerConfig checks a broker's reported component
 * versions against the images, one component index at a time.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TRFirmwareSet implements Parcelable {
    /**
     * Images are nested as a JSON array through TRFirmwareImage's own serializer. Keys written in
     * toJson must match those read in fromJson.
     */
    static final ParcelJsonSerializer<TRFirmwareSet> jsonSerializer = new ParcelJsonSerializer<TRFirmwareSet>() {
        @Override
        TRFirmwareSet fromJson(JSONObject jsonObject) {
            TRFirmwareSet toReturn = new TRFirmwareSet();
            toReturn.name = JsonUtils.getString(jsonObject, "name");
            toReturn.version = JsonUtils.getString(jsonObject, "version");
            toReturn.source = JsonUtils.getString(jsonObject, "source");
            toReturn.product = JsonUtils.getString(jsonObject, "product");
            toReturn.guid = JsonUtils.getString(jsonObject, "guid");
            toReturn.images.clear();
            JSONArray jsonImages = JsonUtils.getJsonArray(jsonObject, "images");
            toReturn.images.addAll(TRFirmwareImage.jsonSerializer.fromJsonArray(jsonImages));
            return toReturn;
        }

        @Override
        JSONObject toJson(TRFirmwareSet firmwareSet) {
            JSONObject jsonObject = new JSONObject();
            JsonUtils.put(jsonObject, "name", firmwareSet.name);
            JsonUtils.put(jsonObject, "version", firmwareSet.version);
            JsonUtils.put(jsonObject, "source", firmwareSet.source);
            JsonUtils.put(jsonObject, "product", firmwareSet.product);
            JsonUtils.put(jsonObject, "guid", firmwareSet.guid);
            JsonUtils.put(jsonObject, "images", TRFirmwareImage.jsonSerializer.toJsonArray(firmwareSet.images));
            return jsonObject;
        }
    };

    private String name;
    private String source;
    private String version;
    private String product;

    public static final String SOURCE_SIDELOAD = "SideLoad";
    public static final String SOURCE_SERVER = "Server";

    /**
     * Created once per instance and returned as-is by getImages, so changes a caller makes to that
     * list change this set.
     */
    private final ArrayList<TRFirmwareImage> images;

    /**
     * Package-private with no getter here, yet it is still written to and read from JSON.
     */
    String guid;

    TRFirmwareSet() {
        this.images = new ArrayList<>();
    }

    TRFirmwareSet(FirmwareSetRecord firmwareSet) {
        List<FirmwareImage> pImages;

        this.images = new ArrayList<>();
        // The set's name comes from the record's description, not from a name field.
        this.name = firmwareSet.getDescription();
        this.version = firmwareSet.getVersion();
        this.source = firmwareSet.getSource();
        this.product = firmwareSet.getProduct();
        this.guid = firmwareSet.getGuid();

        images.clear();
        pImages = firmwareSet.getImages();

        for (FirmwareImage image : pImages) {
            images.add(new TRFirmwareImage(image));
        }
    }

    public String getName() {
        return StringUtil.nonNull(name);
    }

    public String getSource() {
        return StringUtil.nonNull(source);
    }

    public String getVersion() {
        return StringUtil.nonNull(version);
    }

    public String getProduct() {
        return StringUtil.nonNull(product);
    }

    public ArrayList<TRFirmwareImage> getImages() {
        return images;
    }

    /**
     * Joins each image's version summary with single spaces in list order, e.g. "1.2 3.4". An
     * empty image list gives "".
     */
    public String getFirmwareVersionSummary() {
        ArrayList<String> versions = new ArrayList<>();

        for (TRFirmwareImage image : this.images)
            versions.add(image.versionSummary());

        return String.join(" ", versions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TRFirmwareSet> CREATOR = new Parcelable.Creator<TRFirmwareSet>() {
        public TRFirmwareSet createFromParcel(Parcel in) {
            return jsonSerializer.fromParcel(in);
        }

        public TRFirmwareSet[] newArray(int size) {
            return new TRFirmwareSet[size];
        }
    };

    @Override
    public void writeToParcel(Parcel out, int flags) {
        jsonSerializer.writeToParcel(this, out, flags);
    }

    /**
     * Starts true and ANDs in a compatibility check for every pair of broker component and image
     * that share a component index. Components with no matching image, and images with no matching
     * component, do not affect the result, so empty versions or empty images give true. Example:
     * broker index 2 at version 5 against an image at index 2, version 6, makes the result false.
     */
    boolean matchesBrokerConfig(TRBrokerConfig brokerConfig) {
        boolean matches = true;

        for(TRComponentVersion component : brokerConfig.versions) {
            for(TRFirmwareImage image : images) {
                if(component.getComponentIndex() == image.componentVersion.getComponentIndex())
                    matches &= isImageCompatible(component, image);
            }
        }

        return matches;
    }

    /**
     * Any null among the broker component, the image or the image's component version counts as
     * incompatible.
     */
    private boolean isImageCompatible(TRComponentVersion brokerComponentVerion, TRFirmwareImage firmwareImage) {
        if (brokerComponentVerion == null
                || firmwareImage == null
                || firmwareImage.componentVersion == null)
            return false;

        TRComponentVersion imageComponentVersion = firmwareImage.componentVersion;

        // Requires the broker's version to be at least the image's; equal versions match.
        return !imageComponentVersion.isGreaterThan(brokerComponentVerion);
    }
}
