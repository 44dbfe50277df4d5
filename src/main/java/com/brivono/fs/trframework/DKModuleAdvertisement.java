/*
 * Holds the decoded contents of one advertisement from a TR module and carries it between
 * processes as a Parcelable. Values arrive either from a BeaconPeripheral through the package
 * constructor or from a JSON object through jsonSerializer. The Parcel path reuses that same
 * serializer in both writeToParcel and CREATOR, so parceling is a JSON round trip. The
 * capabilities map is never written to JSON; both construction paths end with initCapabilities,
 * which derives it from productCode and capabilitiesReferenceId. Fields are set only during
 * construction and deserialization, and callers see them through read-only getters.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

/**
 * An advertisement from a TR module.
 */
public class DKModuleAdvertisement implements Parcelable
{
    /**
     * Implementation of JsonCodec to support JSON serialization of DKModuleAdvertisement.
     */
    static final ParcelJsonSerializer<DKModuleAdvertisement> jsonSerializer = new ParcelJsonSerializer<DKModuleAdvertisement>()
    {
        // Rebuilds an instance key by key; each JSON key here must match the one toJson writes, or
        // that field silently comes back at the JsonUtils default after a Parcel round trip.
        @Override
        DKModuleAdvertisement fromJson(JSONObject jsonObject)
        {
            // The no-arg constructor already ran initCapabilities while productCode and
            // capabilitiesReferenceId were still 0, so that first lookup is discarded by the call
            // at the end.
            DKModuleAdvertisement obj = new DKModuleAdvertisement();
            obj.serialNumber = JsonUtils.getLong(jsonObject, "serialNumber");
            obj.systemCode = JsonUtils.getLong(jsonObject, "systemCode");
            obj.statusFlags = JsonUtils.getInt(jsonObject, "statusFlags");
            obj.batteryCapacity = JsonUtils.getInt(jsonObject, "batteryCapacity");
            obj.manufacturingCode = JsonUtils.getString(jsonObject, "manufacturingCode");
            obj.friendlyName = JsonUtils.getString(jsonObject, "friendlyName");
            obj.capabilityBits = JsonUtils.getString(jsonObject, "capabilityBits");
            obj.capabilityBitsVersion = JsonUtils.getInt(jsonObject, "capabilityBitsVersion");
            obj.productCode = JsonUtils.getInt(jsonObject, "productCode");
            obj.capabilitiesReferenceId = JsonUtils.getInt(jsonObject, "capabilitiesReferenceId");
            obj.capabilityFlags = JsonUtils.getInt(jsonObject, "capabilityFlags");
            obj.doorUnlocked = JsonUtils.getBoolean(jsonObject, "isDoorUnlocked");
            obj.doorOpen = JsonUtils.getBoolean(jsonObject, "isDoorOpen");
            obj.privacyDeadboltSet = JsonUtils.getBoolean(jsonObject, "isPrivacyDeadboltSet");
            obj.rtcResetRequired = JsonUtils.getBoolean(jsonObject, "isRtcResetRequired");
            obj.supportsCredentialingMode4 = JsonUtils.getBoolean(jsonObject, "supportsCredentialingMode4");
            obj.supportsCredentialingMode6 = JsonUtils.getBoolean(jsonObject, "supportsCredentialingMode6");
            obj.supportsCredentialingMode7 = JsonUtils.getBoolean(jsonObject, "supportsCredentialingMode7");
            obj.supportsCredentialingMode8 = JsonUtils.getBoolean(jsonObject, "supportsCredentialingMode8");
            obj.oneWayRmsEnabled = JsonUtils.getBoolean(jsonObject, "isOneWayRmsEnabled");
            obj.oneWayRmsEncryptionEnabled = JsonUtils.getBoolean(jsonObject, "isOneWayRmsEncryptionEnabled");
            obj.iBeaconEnabled = JsonUtils.getBoolean(jsonObject, "isIBeaconEnabled");
            obj.twoWayOrmsEnabled = JsonUtils.getBoolean(jsonObject, "isTwoWayOrmsEnabled");
            obj.oplEnabled = JsonUtils.getBoolean(jsonObject, "isOplEnabled");
            // eventCounter is read as a boxed Integer, unlike the int fields, so it can stay null
            // when the advertisement carried no counter.
            obj.eventCounter = JsonUtils.getInteger(jsonObject, "eventCounter");
            obj.encryptedEventData = JsonUtils.getBytes(jsonObject, "encryptedEventData");
            // Must run after productCode and capabilitiesReferenceId are restored; without it
            // capabilities would hold the lookup for codes 0 and 0 and equals would disagree with
            // the source object.
            obj.initCapabilities();
            return obj;
        }

        // Writes the same key set that fromJson reads, except capabilities, which is rebuilt on
        // the reading side rather than stored.
        @Override
        JSONObject toJson(DKModuleAdvertisement obj)
        {
            JSONObject messageJsonObject = new JSONObject();
            JsonUtils.put(messageJsonObject, "serialNumber", obj.serialNumber);
            JsonUtils.put(messageJsonObject, "systemCode", obj.systemCode);
            JsonUtils.put(messageJsonObject, "statusFlags", obj.statusFlags);
            JsonUtils.put(messageJsonObject, "batteryCapacity", obj.batteryCapacity);
            JsonUtils.put(messageJsonObject, "manufacturingCode", obj.manufacturingCode);
            JsonUtils.put(messageJsonObject, "friendlyName", obj.friendlyName);
            JsonUtils.put(messageJsonObject, "capabilityBits", obj.capabilityBits);
            JsonUtils.put(messageJsonObject, "capabilityBitsVersion", obj.capabilityBitsVersion);
            JsonUtils.put(messageJsonObject, "productCode", obj.productCode);
            JsonUtils.put(messageJsonObject, "capabilitiesReferenceId", obj.capabilitiesReferenceId);
            JsonUtils.put(messageJsonObject, "capabilityFlags", obj.capabilityFlags);
            JsonUtils.put(messageJsonObject, "isDoorUnlocked", obj.doorUnlocked);
            JsonUtils.put(messageJsonObject, "isDoorOpen", obj.doorOpen);
            JsonUtils.put(messageJsonObject, "isPrivacyDeadboltSet", obj.privacyDeadboltSet);
            JsonUtils.put(messageJsonObject, "isRtcResetRequired", obj.rtcResetRequired);
            JsonUtils.put(messageJsonObject, "supportsCredentialingMode4", obj.supportsCredentialingMode4);
            JsonUtils.put(messageJsonObject, "supportsCredentialingMode6", obj.supportsCredentialingMode6);
            JsonUtils.put(messageJsonObject, "supportsCredentialingMode7", obj.supportsCredentialingMode7);
            JsonUtils.put(messageJsonObject, "supportsCredentialingMode8", obj.supportsCredentialingMode8);
            JsonUtils.put(messageJsonObject, "isOneWayRmsEnabled", obj.oneWayRmsEnabled);
            JsonUtils.put(messageJsonObject, "isOneWayRmsEncryptionEnabled", obj.oneWayRmsEncryptionEnabled);
            JsonUtils.put(messageJsonObject, "isIBeaconEnabled", obj.iBeaconEnabled);
            JsonUtils.put(messageJsonObject, "isTwoWayOrmsEnabled", obj.twoWayOrmsEnabled);
            JsonUtils.put(messageJsonObject, "isOplEnabled", obj.oplEnabled);
            JsonUtils.put(messageJsonObject, "eventCounter", obj.eventCounter);

            // The encryptedEventData key is omitted entirely when there is no payload, and the
            // bytes are stored as a Base64 string because JSON has no byte type.
            if (obj.encryptedEventData != null)
            {
                JsonUtils.put(messageJsonObject, "encryptedEventData", Base64.encodeToString(obj.encryptedEventData, Base64.DEFAULT));
            }

            return messageJsonObject;
        }
    };

    /**
     * Unparceling delegates to the same serializer that writeToParcel uses, so both sides stay
     * symmetric only while fromJson and toJson agree.
     */
    public static final Parcelable.Creator<DKModuleAdvertisement> CREATOR = new Parcelable.Creator<DKModuleAdvertisement>()
    {
        @Override
        public DKModuleAdvertisement createFromParcel(Parcel source)
        {
            return jsonSerializer.fromParcel(source);
        }

        @Override
        public DKModuleAdvertisement[] newArray(int size)
        {
            return new DKModuleAdvertisement[size];
        }
    };

    /**
     * Fields from here to oplEnabled are plain copies of peripheral values and are the full set
     * that equals, hashCode and the JSON form cover.
     */
    private long serialNumber;
    private long systemCode;
    private int statusFlags;
    private int batteryCapacity;
    private String manufacturingCode;
    private String friendlyName;
    private String capabilityBits;

    private int capabilityBitsVersion;
    private int productCode;
    private int capabilitiesReferenceId;
    private int capabilityFlags;

    private boolean doorUnlocked;
    private boolean doorOpen;
    private boolean privacyDeadboltSet;
    private boolean rtcResetRequired;

    private boolean supportsCredentialingMode4;
    private boolean supportsCredentialingMode6;
    private boolean supportsCredentialingMode7;
    private boolean supportsCredentialingMode8;

    private boolean oneWayRmsEnabled;
    private boolean oneWayRmsEncryptionEnabled;
    private boolean iBeaconEnabled;
    private boolean twoWayOrmsEnabled;
    private boolean oplEnabled;

    /**
     * Nullable raw bytes, compared and hashed by content rather than by reference in equals and
     * hashCode.
     */
    private byte[] encryptedEventData;
    private Integer eventCounter;

    /**
     * Derived and never serialized; it is refreshed only by initCapabilities and may be null when
     * the lookup finds no entry.
     */
    private CapabilityMap capabilities;

    /**
     * @param peripheral The peripheral to build an Advertisement from.
     */
    DKModuleAdvertisement(BeaconPeripheral peripheral)
    {
        // Each value is copied once from the peripheral at construction; later changes to the
        // peripheral are not reflected here.
        this.serialNumber = peripheral.getSourceId();
        this.systemCode = peripheral.getSystemCode();
        this.statusFlags = peripheral.getFlags();
        this.batteryCapacity = peripheral.getBatteryLevel();
        // The message type is stored as text produced by HexUtils2.toHex with a width argument of
        // 4, so it is kept and compared as a string, not a number.
        this.manufacturingCode = HexUtils2.toHex(peripheral.getMessageType(), 4);

        this.friendlyName = peripheral.getAdvertString();
        this.capabilityBits = peripheral.getEncodedData();

        // These four values are read directly from peripheral fields rather than through getters,
        // and the last two feed the capability lookup.
        this.capabilityBitsVersion = peripheral.formatVersion;
        this.productCode = peripheral.hardwareRevision;
        this.capabilitiesReferenceId = peripheral.firmwareMajor;
        this.capabilityFlags = peripheral.featureFlags;

        this.doorUnlocked = peripheral.hasFlag1();
        this.doorOpen = peripheral.hasFlag2();
        this.privacyDeadboltSet = peripheral.hasFlag4();
        this.rtcResetRequired = peripheral.hasFlag128();

        this.supportsCredentialingMode4 = peripheral.supportsModeSix();
        this.supportsCredentialingMode6 = peripheral.supportsSix();
        this.supportsCredentialingMode7 = peripheral.supportsSeven();
        this.supportsCredentialingMode8 = peripheral.supportsEight();

        this.oneWayRmsEnabled = peripheral.hasFeature1();
        this.oneWayRmsEncryptionEnabled = peripheral.hasFeature2();
        this.iBeaconEnabled = peripheral.hasFeature4();
        this.twoWayOrmsEnabled = peripheral.hasFeature8();
        this.oplEnabled = peripheral.hasFeature16();
        this.eventCounter = peripheral.getRecordIndex();
        this.encryptedEventData = peripheral.getPayload();

        // Runs last so the lookup sees the productCode and capabilitiesReferenceId assigned above.
        this.initCapabilities();
    }

    /**
     * Compares every stored field plus the derived capabilities map; two advertisements built from
     * different peripherals with identical values compare equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DKModuleAdvertisement that = (DKModuleAdvertisement) o;
        return serialNumber == that.serialNumber && systemCode == that.systemCode && statusFlags == that.statusFlags && batteryCapacity == that.batteryCapacity && Objects.equals(manufacturingCode, that.manufacturingCode) && capabilityBitsVersion == that.capabilityBitsVersion && productCode == that.productCode && capabilitiesReferenceId == that.capabilitiesReferenceId && capabilityFlags == that.capabilityFlags && doorUnlocked == that.doorUnlocked && doorOpen == that.doorOpen && privacyDeadboltSet == that.privacyDeadboltSet && rtcResetRequired == that.rtcResetRequired && supportsCredentialingMode4 == that.supportsCredentialingMode4 && supportsCredentialingMode6 == that.supportsCredentialingMode6 && supportsCredentialingMode7 == that.supportsCredentialingMode7 && supportsCredentialingMode8 == that.supportsCredentialingMode8 && oneWayRmsEnabled == that.oneWayRmsEnabled && oneWayRmsEncryptionEnabled == that.oneWayRmsEncryptionEnabled && iBeaconEnabled == that.iBeaconEnabled && twoWayOrmsEnabled == that.twoWayOrmsEnabled && oplEnabled == that.oplEnabled && Objects.equals(friendlyName, that.friendlyName) && Objects.equals(capabilityBits, that.capabilityBits) && Objects.equals(eventCounter, that.eventCounter) && Arrays.equals(encryptedEventData, that.encryptedEventData) && Objects.equals(capabilities, that.capabilities);
    }

    /**
     * @return The capability bits.
     */
    public String getCapabilityBits()
    {
        // Passed through StringUtil.nonNull instead of returning the field as is, as are the other
        // two String getters.
        return StringUtil.nonNull(this.capabilityBits);
    }


    public String getFriendlyName()
    {
        return StringUtil.nonNull(this.friendlyName);
    }

    /**
     * @return The manufacturing code.
     */
    public String getManufacturingCode()
    {
        return StringUtil.nonNull(this.manufacturingCode);
    }

    /**
     * Uses the same fields as equals so equal instances hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = Objects.hash(serialNumber, systemCode, statusFlags, batteryCapacity, manufacturingCode, friendlyName, capabilityBits, capabilityBitsVersion, productCode, capabilitiesReferenceId, capabilityFlags, doorUnlocked, doorOpen, privacyDeadboltSet, rtcResetRequired, supportsCredentialingMode4, supportsCredentialingMode6, supportsCredentialingMode7, supportsCredentialingMode8, oneWayRmsEnabled, oneWayRmsEncryptionEnabled, iBeaconEnabled, twoWayOrmsEnabled, oplEnabled, eventCounter, capabilities);
        // The array is mixed in separately with Arrays.hashCode because Objects.hash would use the
        // array's identity hash, breaking agreement with Arrays.equals in equals.
        result = 31 * result + Arrays.hashCode(encryptedEventData);
        return result;
    }

    /**
     * Writes through jsonSerializer, so anything omitted from toJson is lost across a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        jsonSerializer.writeToParcel(this, dest, flags);
    }

    /**
     * When the lookup found nothing, a new empty map is returned on every call instead of null, so
     * callers can iterate without a null check.
     */
    public HashMap<String, String> getCapabilities()
    {
        if (capabilities != null)
        {
            return capabilities.asHashMap();
        }
        else
        {
            return new HashMap<>();
        }
    }

    /**
     * Called at the end of every construction path, including fromJson, so capabilities always
     * reflects the current productCode and capabilitiesReferenceId.
     */
    private void initCapabilities()
    {
        this.capabilities = CapabilityMap.lookup(productCode, capabilitiesReferenceId);
    }

    /**
     * Package-private and used by fromJson, which fills the fields afterwards and calls
     * initCapabilities again.
     */
    DKModuleAdvertisement()
    {
        this.initCapabilities();
    }

    /**
     * Returns 0 because the Parcel content is a serialized JSON form with no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getBatteryCapacity()
    {
        return batteryCapacity;
    }

    public int getCapabilityBitsVersion()
    {
        return capabilityBitsVersion;
    }

    public int getCapabilityFlags()
    {
        return capabilityFlags;
    }

    public byte[] getEncryptedEventData()
    {
        return encryptedEventData;
    }

    /**
     * Returns the boxed value as stored, which may be null when no event counter was present.
     */
    public Integer getEventCounter()
    {
        return eventCounter;
    }

    public int getProductCode()
    {
        return productCode;
    }

    public long getSerialNumber()
    {
        return serialNumber;
    }

    public int getStatusFlags()
    {
        return statusFlags;
    }

    public long getSystemCode()
    {
        return systemCode;
    }

    public boolean isDoorOpen()
    {
        return doorOpen;
    }

    public boolean isDoorUnlocked()
    {
        return doorUnlocked;
    }

    public boolean isIBeaconEnabled()
    {
        return iBeaconEnabled;
    }

    public boolean isOneWayRmsEnabled()
    {
        return oneWayRmsEnabled;
    }

    public boolean isOneWayRmsEncryptionEnabled()
    {
        return oneWayRmsEncryptionEnabled;
    }

    public boolean isOplEnabled()
    {
        return oplEnabled;
    }

    public boolean isPrivacyDeadboltSet()
    {
        return privacyDeadboltSet;
    }

    public boolean isRtcResetRequired()
    {
        return rtcResetRequired;
    }

    public boolean isSupportsCredentialingMode4()
    {
        return supportsCredentialingMode4;
    }

    public boolean isSupportsCredentialingMode6()
    {
        return supportsCredentialingMode6;
    }

    public boolean isSupportsCredentialingMode7()
    {
        return supportsCredentialingMode7;
    }

    public boolean isSupportsCredentialingMode8()
    {
        return supportsCredentialingMode8;
    }

    public boolean isTwoWayOrmsEnabled()
    {
        return twoWayOrmsEnabled;
    }
}
