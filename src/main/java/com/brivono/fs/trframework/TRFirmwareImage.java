/*
 * Describes a firmware image to the app and converts it to and from JSON through jsonSerializer.
 * The package constructor copies a stored FirmwareImage, and the component version supplies what
 * versionSummary shows.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

/** A firmware image as the app sees it: its stored id, product and component version. */
public class TRFirmwareImage {
    static final ParcelJsonSerializer<TRFirmwareImage> jsonSerializer = new ParcelJsonSerializer<TRFirmwareImage>() {
        @Override
        TRFirmwareImage fromJson(JSONObject json) {
            TRFirmwareImage image = new TRFirmwareImage();
            // A missing id gives null.
            image.id = JsonUtils.getLong(json, "id", (Long) null);
            image.productName = JsonUtils.getString(json, "productName");
            image.firmwareSetGuid = JsonUtils.getString(json, "firmwareSetGuid");
            JSONObject version = JsonUtils.getJsonObject(json, "componentVersion");
            // A missing componentVersion object leaves the field null, and versionSummary then
            // returns an empty string.
            if (version != null) image.componentVersion = TRComponentVersion.converter.fromJson(version);
            return image;
        }

        @Override
        JSONObject toJson(TRFirmwareImage obj) {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "id", obj.id);
            JsonUtils.put(json, "productName", obj.productName);
            JsonUtils.put(json, "firmwareSetGuid", obj.firmwareSetGuid);
            // The key is written only when a version exists, so fromJson of this JSON yields null
            // again.
            if (obj.componentVersion != null) {
                JsonUtils.put(json, "componentVersion", TRComponentVersion.converter.toJson(obj.componentVersion));
            }
            return json;
        }
    };

    Long id;
    String productName;
    /** The set of an imported image, whose id (0) is not distinct; null for a synced image. */
    String firmwareSetGuid;
    TRComponentVersion componentVersion;

    TRFirmwareImage() { }

    TRFirmwareImage(FirmwareImage image) {
        this.id = image.getImageId();
        this.productName = image.getProductName();
        this.firmwareSetGuid = image.firmwareSetGuid;
        // The component version is always built here, so an image made from a FirmwareImage never
        // has a null version.
        this.componentVersion = new TRComponentVersion(image);
    }

    public String getProductName() {
        return productName;
    }

    public TRComponentVersion getComponentVersion() {
        return componentVersion;
    }

    /** The component's short name and version, e.g. "FW: 3.4". */
    String versionSummary() {
        return componentVersion != null ? componentVersion.getDisplayString() : "";
    }
}
