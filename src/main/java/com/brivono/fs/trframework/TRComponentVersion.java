package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import org.json.JSONObject;

/**
 *
 * The TRComponentVersion class contains properties and methods for getting information about components' software versions
 *
 */
public class TRComponentVersion implements Parcelable {
    /**
     * JSON form of a component version; the same codec backs the Parcelable read and write below.
     */
    static final ParcelJsonSerializer<TRComponentVersion> converter = new ParcelJsonSerializer<TRComponentVersion>() {
        @Override
        TRComponentVersion fromJson(JSONObject json) {
            TRComponentVersion ret = new TRComponentVersion();
            ret.major = JsonUtils.getInt(json, "major");
            ret.minor = JsonUtils.getInt(json, "minor");
            ret.version = JsonUtils.getString(json, "version");
            // The index is stored under the key "component", not "componentIndex".
            ret.componentIndex = JsonUtils.getInt(json, "component");
            return ret;
        }

        @Override
        JSONObject toJson(TRComponentVersion obj) {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "major", obj.major);
            JsonUtils.put(json, "minor", obj.minor);
            JsonUtils.put(json, "version", obj.version);
            JsonUtils.put(json, "component", obj.componentIndex);
            return json;
        }
    };

    private int componentIndex;
    private int major;
    private int minor;
    private String version = "";

    /**
     * Creates a new instance of the TRComponentVersion class
     */
    TRComponentVersion() { }

    /**
     * Creates a new instance of the TRComponentVersion class, from an index and version array
     */
    TRComponentVersion (int componentIndex, byte[] gattData) {
        this.componentIndex = componentIndex;
        // Data shorter than three bytes leaves major and minor at 0 and version empty, keeping
        // only the index.
        if (null == gattData || gattData.length < 3) return;

        // Byte layout: major at offset 0, minor at offset 1, and the rest as the version string.
        // For example, 5 bytes give a 3-byte string starting at offset 2.
        major = ByteUtils2.readUInt8(gattData, 0);
        minor = ByteUtils2.readUInt8(gattData, 1);
        version = ByteUtils2.readString(gattData, 2, gattData.length - 2);
    }

    /**
     * Creates a new instance of the TRComponentVersion class, from a firmware image record
     */
    TRComponentVersion (FirmwareImage firmwareImage) {
        componentIndex = firmwareImage.getComponentIndex();
        major = firmwareImage.getMajor();
        minor = firmwareImage.getMinor();
        version = firmwareImage.getVersion();
    }

    /**
     * Clears the verbose version string, so getVersion returns an empty string after this call.
     */
    void setComponentVersion (int component, int major, int minor) {
        this.componentIndex = component;
        this.major = major;
        this.minor = minor;
        this.version = "";
    }

    /**
     * Only major and minor are compared; the version string is ignored. 2.1 is greater than 1.9,
     * and 2.1 versus 2.1 gives false.
     */
    boolean isGreaterThan(TRComponentVersion other) {
        if (major > other.major) {
            return true;
        } else if (major == other.major) {
            return minor > other.minor;
        }
        return false;
    }

    /**
     * Gets the formatted version string for the component
     * @return String - the formatted version string for the component, in the format "{major}.{minor}"
     */
    public String getFormattedVersion () {
        return String.format(Locale.US, "%d.%d", major, minor);
    }

    /**
     * Gets the friendly name of the component
     * @return String - the friendly name of the component
     */
    public String getFriendlyName () {
        // An index with no known ComponentType gives an empty name instead of null.
        ComponentType cv = ComponentType.fromIndex(componentIndex);
        if (cv != null) {
            return cv.getFriendlyName();
        } else {
            return "";
        }
    }

    /**
     * Gets the short name of the component
     * @return String - the short name of the component
     */
    public String getShortName () {
        ComponentType cv = ComponentType.fromIndex(componentIndex);
        if (cv != null) {
            return cv.getShortName();
        } else {
            return "";
        }
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        converter.writeToParcel(this, dest, flags);
    }

    /**
     * Creator required by Parcelable
     */
    public static final Parcelable.Creator<TRComponentVersion> CREATOR = new Parcelable.Creator<TRComponentVersion>() {
        @Override
        public TRComponentVersion createFromParcel(Parcel source) {
            return converter.fromParcel(source);
        }

        @Override
        public TRComponentVersion[] newArray(int size) {
            return new TRComponentVersion[size];
        }
    };

    String getDisplayString () {
        // For example, a short name "X" with version 3.4 gives "X: 3.4".
        return String.format(Locale.US, "%s: %s", getShortName(), getFormattedVersion());
    }

    /**
     * Gets the component index
     * @return int - the index of this component
     */
    public int getComponentIndex() {
        return componentIndex;
    }

    /**
     * Gets the major version number
     * @return int - the major version number
     */
    public int getMajor() {
        return major;
    }

    /**
     * Gets the minor version number
     * @return int - the minor version number
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Gets the verbose string that identifies the version info about this component
     * @return String - the verbose string that identifies the version info about this component
     */
    public String getVersion() {
        return version;
    }
}
