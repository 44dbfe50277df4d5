package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * <p>
 * An object containing all of the data for a device that has been discovered by or is stored in the local database.
 * </p>
 */
public final class TRDevice implements Parcelable {
    private final HashMap<String, String> metaData = new HashMap<>();
    private boolean hasKeyDevice = false;
    private boolean hasKeyOwner = false;
    private boolean isKeyDevice = false;
    private boolean isKeyOwner = false;
    private boolean tetheringEnabled = false;
    /**
     * The tethering timeout defaults to 2 * 60, which is 120 seconds. JSON restore uses 0 instead
     * when the field is absent.
     */
    private int tetheringTimeout = 2 * 60;
    private Boolean isNew;
    private String serialNumber;
    private String deviceName;
    private String deviceDescription;
    private Integer lastRssiValue;
    private Integer averageRssiValue;
    private String accessCategory;
    private String accessCategoryDescription;
    private Long accessStartDate;
    private Long accessEndDate;
    private String ownerName;
    private Long firstUpdated;
    private Long lastUpdated;
    private Long firstDiscoveryTime;
    private Long permissionId;
    private String permissionName;
    private String permissionDescription;
    private String cardCategoryName;
    private String cardCategoryDescription;
    private String setId;
    private boolean isWithinIntentRegion;
    private boolean didEnterIntentRegion;
    private boolean didExitIntentRegion;
    private Double latitude;
    private Double longitude;
    private BeaconPeripheral peripheral;
    private TRCookie authCookie;
    ConnectionInfo summary;
    private Long regionEntryTime;
    long brokerSystemCode;
    String tetheringId;

    /**
     * The connection states of a device.
     */
    public enum TRDeviceConnectionState {

        Disconnected,

        Connecting,

        Connected,

        Authenticating,

        Authenticated,

        AuthenticatingOther,

        AuthenticatedOther,

        Disconnecting,

        Tethered,

    }

    /**
     * Only this constructor marks a device as new. Copies and restored devices take isNew from
     * their source.
     */
    TRDevice() {
        this.isNew = Boolean.TRUE;
    }

    /**
     * The caller must make sure regionEntryTime is non-null, or unboxing throws.
     * updateIntentRegion sets it just before calling.
     */
    private long timeSinceEnteredRegion() {
        return System.currentTimeMillis() - this.regionEntryTime;
    }

    /**
     * Gets the comparator interface that can be used to sort a list of {@code TRDevice} by battery level.
     *
     * @param ascending Set to {@code true} to return results in ascending order or {@code false} for descending order.
     * @return the battery comparator
     */
    public static Comparator<TRDevice> getBatteryComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice lhs, TRDevice rhs) {
                // A null element compares equal to everything, which can break the transitivity
                // that sort routines expect. Non-null devices without a battery level throw when
                // compareIntegers unboxes them.
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }

                return compareIntegers(lhs.getBrokerBatteryLevel(), rhs.getBrokerBatteryLevel(), ascending);
            }
        };
    }

    /**
     * Gets the comparator interface that can be used to sort a list of {@code TRDevice} by name.
     *
     * @param ascending Set to {@code true} to return results in ascending order or {@code false} for descending order.
     * @return the deviceName comparator
     */
    public static Comparator<TRDevice> getDeviceNameComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice lhs, TRDevice rhs) {
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }
                return compareStrings(lhs.getDeviceName(), rhs.getDeviceName(), ascending);
            }
        };
    }

    /**
     * Gets the comparator interface that can be used to sort a list of {@code TRDevice} by average rssi.
     *
     * @param ascending Set to {@code true} to return results in ascending order or {@code false} for descending order.
     * @return the rssi comparator
     */
    public static Comparator<TRDevice> getRssiComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice lhs, TRDevice rhs) {
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }
                return compareIntegers(lhs.getAverageRssiValue(), rhs.getAverageRssiValue(), ascending);
            }
        };
    }

    /**
     * Gets the comparator interface that can be used to sort a list of {@code TRDevice} by serialNumber.
     *
     * @param ascending Set to {@code true} to return results in ascending order or {@code false} for descending order.
     * @return the serialNumber comparator
     */
    public static Comparator<TRDevice> getSerialNumberComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice lhs, TRDevice rhs) {
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }
                return compareLongs(lhs.getSerialNumberAsLong(), rhs.getSerialNumberAsLong(), ascending);
            }
        };
    }

    /**
     * Gets the comparator interface that can be used to sort a list of {@code TRDevice} by duration since last update.
     *
     * @param ascending Set to {@code true} to return results in ascending order or {@code false} for descending order.
     * @return the timeSinceLastUpdate comparator
     */
    public static Comparator<TRDevice> getTimeSinceLastUpdateComparator(final boolean ascending) {
        return new Comparator<TRDevice>() {
            @Override
            public int compare(TRDevice lhs, TRDevice rhs) {
                if ((lhs == null) || (rhs == null)) {
                    return 0;
                }
                return compareLongs(lhs.getTimeSinceLastUpdate(), rhs.getTimeSinceLastUpdate(), ascending);
            }
        };
    }

	/**
	 * Returns 0 when the device has never been updated.
	 */
	final long getLastUpdatedMillis() {
        Long lastUpdated = getLastUpdated();
        if (lastUpdated != null) {
            return lastUpdated.longValue();
        } else {
            return 0L;
        }
	}

	final float getSecondsSinceLastUpdate() {
        Long timeSinceLastUpdate = getTimeSinceLastUpdate();
        if (timeSinceLastUpdate != null) {
            // Converts milliseconds to fractional seconds, so 1500 ms gives 1.5. A missing update
            // time reads as 0 seconds, the same as a brand new update.
            return timeSinceLastUpdate.longValue() / (float) 1000;
        } else {
            return 0f;
        }
	}

    void touchLastUpdated() {
        this.lastUpdated = System.currentTimeMillis();
    }

    public final String getAccessCategory() {
        return StringUtil.nonNull(this.accessCategory);
    }

    public final String getAccessCategoryDescription() {
        return StringUtil.nonNull(this.accessCategoryDescription);
    }

    /**
     * Returns the cookie number, or 0 if none.
     *
     * @return the auth cookie number as an int, 0 if none
     */
    public int getAuthCookieNumber() {
        // getNumber is called twice. The null check applies to the first call's result.
        if (this.authCookie  != null && this.authCookie.getNumber() != null) {
            return this.authCookie.getNumber();
        } else {
            return 0;
        }
    }

    /**
     * Returns the broker system code as an eight digit hex string.
     *
     * @return the broker system code
     */
    public final String getBrokerSystemCode() {
        // Formats as 8 uppercase hex digits with zero padding. For example, 255 gives "000000FF".
        // Values above 32 bits print more digits, and negative values print 16.
        return String.format(Locale.US, "%08X", this.brokerSystemCode);
    }

    public final String getCardCategoryDescription() {
        return StringUtil.nonNull(this.cardCategoryDescription);
    }

    public final String getCardCategoryName() {
        return StringUtil.nonNull(this.cardCategoryName);
    }

    /**
     * Helper function to map the object connectionState to defined app values.
     *
     * @return TRDeviceConnectionState state to help simplify device status
     */
    public final TRDeviceConnectionState getConnectionState() {
        SessionState2 state = SessionState2.Disconnected;
        TRBrokerSession session = InternalSessionFactory.getSession(peripheral);
        if (session != null) {
            state = session.state;
        }

        // If the session is authenticating with a different cookie then don't show it as being the current
        // device.
        if (hasSameAuthCookie(session) == false) {
            if (state == SessionState2.Authenticating) {
                return TRDeviceConnectionState.AuthenticatingOther;
            } else if (state == SessionState2.Authenticated) {
                return TRDeviceConnectionState.AuthenticatedOther;
            }
        }

        // A tether only wins over the raw session state when the cookie matches or the session is
        // not authenticating or authenticated for another cookie.
        if (TetherManager.findTether(this) != null) {
            return TRDeviceConnectionState.Tethered;
        }

        switch (state) {
            case Connecting:
            case ServiceDiscovery:
            case CharNotificationSetup:
            case WaitForRestart:
                return TRDeviceConnectionState.Connecting;
            case Connected:
                return TRDeviceConnectionState.Connected;
            case Authenticating:
                return TRDeviceConnectionState.Authenticating;
            case Authenticated:
                return TRDeviceConnectionState.Authenticated;
            case Disconnecting:
            case CharNotificationTeardown:
            case ClosingConnection:
                return TRDeviceConnectionState.Disconnecting;
            default:
                break;
        }
        return TRDeviceConnectionState.Disconnected;
    }

    public final String getDeviceDescription() {
        return StringUtil.nonNull(this.deviceDescription);
    }

    public final String getDeviceName() {
        return StringUtil.nonNull(this.deviceName);
    }

    /**
     * Returns "" for a missing key. A key that maps to null still returns null.
     */
    public final String getMetaDataField(String key) {
        if (metaData.containsKey(key)) {
            return metaData.get(key);
        }
        else {
            return "";
        }
    }

    /**
     * Gets the owner database object from the database helper.
     *
     * @return The owner database object
     */
    public final TROwner getOwner() {
        // resolve the owner to an object
        return TRCoreDatabase.getInstance().getOwnerByName(this.ownerName);
    }

    public final String getOwnerName() {
        return StringUtil.nonNull(this.ownerName);
    }

    public final String getPermissionDescription() {
        return StringUtil.nonNull(this.permissionDescription);
    }

    public final Long getPermissionId() {
        return StringUtil.nonNull(this.permissionId);
    }

    public final String getPermissionName() {
        return StringUtil.nonNull(this.permissionName);
    }

    public final String getSerialNumber() {
        return StringUtil.nonNull(this.serialNumber);
    }

    public final Long getSerialNumberAsLong() {
        // Throws NumberFormatException when the serial is null or not numeric. Unlike
        // getSerialNumber, there is no safe fallback here, so the serial number comparator
        // inherits this behavior.
        return Long.valueOf(this.serialNumber);
    }

    public final String getSetId() {
        return StringUtil.nonNull(this.setId);
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();

        JsonUtils.put(json, "serialNumber", this.serialNumber);
        JsonUtils.put(json, "deviceName", this.deviceName);
        JsonUtils.put(json, "deviceDescription", this.deviceDescription);
        JsonUtils.put(json, "lastRssiValue", this.lastRssiValue);
        JsonUtils.put(json, "averageRssiValue", this.averageRssiValue);
        JsonUtils.put(json, "accessCategory", this.accessCategory);
        JsonUtils.put(json, "accessCategoryDescription", this.accessCategoryDescription);
        JsonUtils.put(json, "accessStartDate", this.accessStartDate);
        JsonUtils.put(json, "accessEndDate", this.accessEndDate);
        JsonUtils.put(json, "ownerName", this.ownerName);
        JsonUtils.put(json, "lastUpdated", this.lastUpdated);
        JsonUtils.put(json, "permissionId", this.permissionId);
        JsonUtils.put(json, "permissionName", this.permissionName);
        JsonUtils.put(json, "permissionDescription", this.permissionDescription);
        JsonUtils.put(json, "cardCategoryName", this.cardCategoryName);
        JsonUtils.put(json, "cardCategoryDescription", this.cardCategoryDescription);
        JsonUtils.put(json, "setId", this.setId);

        JsonUtils.put(json, "latitude", this.latitude);
        JsonUtils.put(json, "longitude", this.longitude);

        JsonUtils.put(json, "isNew", this.isNew);
        JsonUtils.put(json, "brokerSystemCode", this.brokerSystemCode);
        JsonUtils.put(json, "isWithinIntentRegion", this.isWithinIntentRegion);
        JsonUtils.put(json, "didEnterIntentRegion", this.didEnterIntentRegion);
        JsonUtils.put(json, "didExitIntentRegion", this.didExitIntentRegion);

        JsonUtils.put(json, "has_kdp", this.hasKeyDevice);
        JsonUtils.put(json, "has_kop", this.hasKeyOwner);
        JsonUtils.put(json, "is_kdp", this.isKeyDevice);
        JsonUtils.put(json, "is_kop", this.isKeyOwner);

        JsonUtils.put(json, "tethering_enabled", this.tetheringEnabled);
        JsonUtils.put(json, "tethering_timeout", this.tetheringTimeout);

        if (this.authCookie != null) {
            JsonUtils.put(json, "protobuf_cookie_type", this.authCookie.getCookieType());
            JsonUtils.put(json, "authCookie", HexUtils2.toHex(this.authCookie.getData()));
        }

        if (this.peripheral != null) {
            JsonUtils.put(json, "peripheral", this.peripheral.toJsonObject());
        }
        if (this.summary != null) {
            JsonUtils.put(json, "summary", this.summary.toJsonObject());
        }
        if (this.metaData != null) {
            JsonUtils.put(json, "metaData", JsonUtils.mapToJson(this.metaData));
        }

        return json;
    }

    public final boolean isDoorOpen() {
        if (this.peripheral != null) {
            return this.peripheral.hasFlag2();
        } else {
            return false;
        }
    }

    public final boolean isDoorUnLocked() {
        if (this.peripheral != null) {
            return this.peripheral.hasFlag1();
        } else {
            return false;
        }
    }

    public final boolean isPrivacyDeadboltSet() {
        if (this.peripheral != null) {
            return this.peripheral.hasFlag4();
        } else {
            return false;
        }
    }

    public final boolean isRtcResetRequired() {
        if (this.peripheral != null) {
            return this.peripheral.hasFlag128();
        } else {
            return false;
        }
    }

    public String sessionStateOnIntent() {
		String sessionState = null;
		if (this.summary != null && this.summary.sessionManager != null && this.summary.sessionManager.sessionState != null) {
            SessionState2 session = SessionState2.fromValue(this.summary.sessionManager.sessionState);
			sessionState = String.valueOf(session);
		}
		if (sessionState == null) {
			sessionState = "";
		}
		return sessionState;
    }

    /**
     * Gets a pretty printed serial number and several other fields to help differentiate the objects in the list.
     *
     * @return A string containing the serial number and several other selected fields
     */
    @Override
    public String toString() {
        // Falls back to Object's default text if formatting throws. %d accepts a null permissionId
        // and prints "null".
        String str = super.toString();

        try {
            str = String.format(Locale.US, "SerialNumber: %s, Name: %s, Desc: %s, AccessCategory: %s, AccessCategoryDesc: %s, Owner: %s, PermissionId: %d, PermissionName: %s, PermissionDesc: %s, CardCategoryName: %s, CardCategoryDescription: %s, SupportsMode6: %s, SupportsMode7: %s, SupportsMode8: %s",
                    this.serialNumber, this.deviceName, this.deviceDescription, this.accessCategory,
                    this.accessCategoryDescription, this.ownerName, this.permissionId, this.permissionName,
                    this.permissionDescription, this.cardCategoryName, this.cardCategoryDescription, supportsMode6(),
                    supportsMode7(), supportsMode8());

        } catch (Exception ex) {
        }

        return str;
    }

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel carries one JSON string. The Parcel constructor reads it back through
        // fillFromJson, so any field not in toJson is lost in transit. This includes
        // regionEntryTime, firstUpdated, firstDiscoveryTime and tetheringId.
        String json = toJson().toString();
        dest.writeString(json);
    }

    void applySession(BeaconPeripheral newPeripheral, TRCookie newCookie, TRDiscoveryRequest request) {
        this.peripheral = newPeripheral;
        this.authCookie = newCookie;

        // The RSSI starts at -127, the weakest value, so a session without a peripheral still
        // feeds a defined reading into updateRssi below. The metadata is cleared so that only the
        // new cookie's entries remain.
        this.lastRssiValue = Integer.valueOf(-127);
        this.metaData.clear();

        if (newPeripheral != null) {
            this.lastRssiValue = newPeripheral.getRssi();
        }

        if (newCookie != null) {

            this.serialNumber = String.valueOf(newCookie.getSerialNumber());
            this.deviceName = newCookie.getDeviceName();
            this.deviceDescription = newCookie.getDeviceDescription();
            this.accessCategory = newCookie.getAccessCategory();
            this.accessCategoryDescription = newCookie.getAccessCategoryDescription();
            this.ownerName = newCookie.getOwnerName();
            this.permissionId = newCookie.getPermissionId();
            this.permissionName = newCookie.getPermissionName();
            this.permissionDescription = newCookie.getPermissionDescription();
            this.accessStartDate = newCookie.getAccessStartDate();
            this.accessEndDate = newCookie.getAccessEndDate();
            this.cardCategoryName = newCookie.getCardCategoryName();
            this.cardCategoryDescription = newCookie.getCardCategoryDescription();
            this.setId = newCookie.getSetId();
            this.latitude = newCookie.getLatitude();
            this.longitude = newCookie.getLongitude();
            this.metaData.putAll(newCookie.getMetaData());
            this.tetheringEnabled = newCookie.isTetheringEnabled();
            this.tetheringTimeout = newCookie.getTetheringTimeout();
            // A missing permission type becomes -1, which matches no case. 51 marks a key owner
            // and 52 a key device. These flags are only ever set to true here and never cleared,
            // so they persist across repeated applySession calls.
            int permissionType = newCookie.getPermissionType() !=null ? newCookie.getPermissionType() : -1;

            switch (permissionType) {
                case 51:
                    this.isKeyOwner = true;
                    break;
                case 52:
                    this.isKeyDevice = true;
                    break;
                default:
                    break;
            }

            // Cookie type 5 carries a second permission type.
            Integer protobufType = newCookie.getCookieType();
            // The secondary type is read only for cookie type 5. There, 53 and 54 map to key
            // device and key owner, the reverse order of the primary codes above.
            if ((protobufType != null) && (protobufType == 5)) {
                Integer authorizationType = newCookie.getSecondaryPermissionType();
                if ((authorizationType != null)) {
                    switch (authorizationType) {
                        case 53:
                            this.isKeyDevice = true;
                            break;
                        case 54:
                            this.isKeyOwner = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            // For a key owner permission a serial number of zero is cleared
            if (this.isKeyOwner && "0".equalsIgnoreCase(this.serialNumber)) {
                this.serialNumber = null;
            }
        }

        // The advertised serial is used only when the cookie gave none or the key owner rule
        // cleared it.
        if ((newPeripheral != null) && StringUtil.isEmpty(this.serialNumber)) {
            // Use the advertised serial number as a backup only
            this.serialNumber = String.valueOf(newPeripheral.getSourceId());
        }

        if (newPeripheral != null && newPeripheral.getSystemCode() != -1) {
            this.brokerSystemCode = newPeripheral.getSystemCode();
        }

        // lastRssiValue is never null here, because it is set above to either -127 or the
        // peripheral's RSSI.
        updateRssi(this.lastRssiValue.intValue(), request);
    }

    /**
     * Returns an Advertisement object with which you can make assertions before attempting to connect
     * or otherwise make decisions.
     *
     * @return An advertisement object, or null if the device has no peripheral
     */
    public DKModuleAdvertisement getAdvertisement() {
        DKModuleAdvertisement advertisement = null;
        if (this.peripheral != null) {
            advertisement = new DKModuleAdvertisement(this.peripheral);
        }
        return advertisement;
    }

    /**
     * Returns the battery level advertised by the device.
     *
     * @return the battery level, or null if the device has no peripheral.
     */
    public final Integer getBrokerBatteryLevel() {
        if (peripheral != null) {
            return peripheral.getBatteryLevel();
        }

        return null;
    }

    /**
     * Returns the time of the broker from the last session summary.
     *
     * @return the time of the broker, or null if there is no summary
     */
    public final Long getBrokerTime() {
        if (this.summary != null) {
            return this.summary.brokerTime;
        }
        return null;
    }

    /**
     * Returns the broker time adjustment from the last session summary.
     *
     * @return The time adjustment, or null if there is no summary.
     */
    public final Double getBrokerTimeAdjustment() {
        if (this.summary != null) {
            return this.summary.adjustedTicks;
        }
        return null;
    }

    /**
     * The number of times the device had to retry the connection before being successful.
     *
     * @return the retry count
     */
    public final Integer getConnectRetries() {
        // The summary's metrics object is assumed to be present whenever a summary exists. The
        // other metric getters below rely on the same rule.
        if (this.summary != null) {
            return this.summary.metrics.getConnectRetries();
        }
        return null;
    }

    /**
     * Returns the host time from the last session summary.
     *
     * @return the host time, or null if there is no summary
     */
    public final Long getHostTime() {
        if (this.summary != null) {
            return this.summary.brokerReferenceTime;
        }
        return null;
    }

    /**
     * Returns the key time from the last session summary.
     *
     * @return the key time, or null if there is no summary
     */
    public final Long getKeyTime() {
        if (this.summary != null) {
            return this.summary.keyTimestamp;
        }
        return null;
    }

    public final Long getLastActionActiveDuration() {
        if (this.summary != null) {
            return this.summary.metrics.getActiveDuration();
        }
        return null;
    }

    public final Long getLastActionCommDuration() {
        if (this.summary != null) {
            return this.summary.metrics.getCommDuration();
        }
        return null;
    }

    public final Long getLastActionConnectDuration() {
        if (this.summary != null) {
            return this.summary.metrics.getConnectDuration();
        }
        return null;
    }

    public final Long getLastActionDuration() {
        if (this.summary != null) {
            return this.summary.metrics.actionTimer.getDuration();
        }
        return null;
    }

    public final Long getLastActionUserIntentDuration() {
        if (this.summary != null) {
            return this.summary.metrics.userIntentTimer.getDuration();
        }
        return null;
    }


    /**
     * Gets the RMS encrypted event data.
     *
     * @return the rms encrypted event data
     */
    public byte[] getRmsEncryptedEventData() {
        byte[] encryptedData = null;
        if (this.peripheral != null) {
            encryptedData = this.peripheral.getPayload();
        }

        return encryptedData;
    }

    /**
     * Gets the RMS event counter value.
     *
     * @return the rms event counter
     */
    public Integer getRmsEventCounter() {
        Integer eventCounter = null;
        if (this.peripheral != null) {
            eventCounter = peripheral.getRecordIndex();
        }

        return eventCounter;
    }


    /**
     * Returns the number of packets received with bad checksums.
     * Will be null if there is no summary.
     *
     * @return the count of the packets received with bad checksums
     */
    public final Integer getRxBadChecksumCount() {
        if (this.summary != null) {
            return this.summary.metrics.rxBadChecksumCount;
        }
        return null;
    }

    public final Integer getRxMissedPacketRequestCount() {
        if (this.summary != null) {
            return this.summary.metrics.rxMissedPacketRequestCount;
        }
        return null;
    }

    /**
     * Returns the total number of packets received for the device.
     *
     * @return the total number of packets received
     */
    public final Integer getRxTotalPackets() {
        if (this.summary != null) {
            return this.summary.metrics.rxTotalPackets;
        }
        return null;
    }

    /**
     * Returns the time, in milliseconds since the last advertising or link update was received from this device.
     *
     * @return The time, in milliseconds since the last advertising or link update was received,
     *         or null if no update time has been set.
     */
    public final Long getTimeSinceLastUpdate() {

        if (this.lastUpdated != null) {
            return Long.valueOf(System.currentTimeMillis() - this.lastUpdated.longValue());
        }
        return null;
    }

    /**
     * Returns the number of missed packet requests transmitted to the device.
     *
     * @return the number of missed packet requests transmitted
     */
    public final Integer getTxMissedPacketRequestCount() {
        if (this.summary != null) {
            return this.summary.metrics.txMissedPacketRequestCount;
        }
        return null;
    }

    /**
     * Returns the number of packets transmitted with at least one or more re-transmission attempts to the device.
     *
     * @return the total number of retried packets transmitted
     */
    public final Integer getTxRetryPackets() {
        if (this.summary != null) {
            return this.summary.metrics.txRetryPackets;
        }
        return null;
    }

	/**
	 * Returns the total number of packets transmitted to the device.
     *
     * @return the total number of packets transmitted
	 */
	public final Integer getTxTotalPackets() {
        if (this.summary != null) {
            return this.summary.metrics.txTotalPackets;
        }
        return null;
	}

    /**
     * Gets the average rssi, if any, otherwise the minimum integer value.
     *
     * @return the average rssi or min
     */
    final int getAverageRssiOrMin() {
        // A missing average sorts below every real RSSI value.
        Integer rssi = getAverageRssiValue();
        return (rssi != null) ? rssi.intValue() : Integer.MIN_VALUE;
    }

    final TRCookie getCookie() {
        return this.authCookie;
    }

    public String bleFriendlyName() {
        return peripheral == null ? null : this.peripheral.getAdvertString();
    }

    public boolean isTetheringSupported() {
        if (peripheral == null) return false;

        CapabilityMap caps = CapabilityMap.fromPeripheral(peripheral);
        return caps != null && caps.supportsTethering;
    }

    public boolean supportsMode6() {
        return peripheral == null ? false : this.peripheral.supportsSix();
    }

    public boolean supportsMode7() {
        return peripheral == null ? false : this.peripheral.supportsSeven();
    }

    public boolean supportsMode8() {
        return peripheral == null ? false : this.peripheral.supportsEight();
    }

    public final int connectionMode() {
        return this.summary == null ? -1 : this.summary.connectionMode;
    }

    public final int familyCode() {
        return this.summary == null ? -1 : this.summary.familyCode;
    }

    public final int firmwareVersion() {
        return this.summary == null ? -1 : this.summary.firmwareVersion;
    }

    public final int getMtuSize() {
        return this.summary == null ? -1 : this.summary.mtu;
    }

    /**
     * The last action start and end times read 0 without a summary, while the device info getters
     * return -1.
     */
    public final long lastActionEndTime() {
        return this.summary == null ? 0 : this.summary.metrics.actionTimer.endTime;
    }

    public final long lastActionStartTime() {
        return this.summary == null ? 0 : this.summary.metrics.actionTimer.startTime;
    }

    public final int lastCommand() {
        return this.summary == null ? 0 : this.summary.lastCommand;
    }

    public final int productCode() {
        return this.summary == null ? -1 : this.summary.productCode;
    }

    public final byte[] rawBatteryStatus() {
        return this.summary == null ? null : this.summary.batteryStatusBytes;
    }

    public String getTetheringId() {
        return tetheringId;
    }

    public int getTetheringTimeout() {
        return tetheringTimeout;
    }

    public final boolean hasPermission() {
        return this.authCookie != null;
    }

    public boolean hasKeyDevicePermission() {
        return hasKeyDevice;
    }

    public boolean hasKeyOwnerPermission() {
        return hasKeyOwner;
    }

    public boolean isKeyDevicePermission() {
        return isKeyDevice;
    }

    public boolean isKeyOwnerPermission() {
        return isKeyOwner;
    }

    public final boolean canConnect() {
        return peripheral != null;
    }

    public final Boolean isNew() {
        return this.isNew;
    }

    public boolean isTetheringEnabled() {
        return tetheringEnabled;
    }

    BeaconPeripheral getPeripheral() {
        return peripheral;
    }

    public final Long getAccessEndDate() {
        return this.accessEndDate;
    }

    public final Long getAccessStartDate() {
        return this.accessStartDate;
    }

    public final Integer getAverageRssiValue() {
        return this.averageRssiValue;
    }

    public final boolean getDidEnterIntentRegion() {
        return this.didEnterIntentRegion;
    }

    public final boolean getDidExitIntentRegion() {
        return this.didExitIntentRegion;
    }

    public final Long getFirstDiscoveryTime() {
        return firstDiscoveryTime;
    }

    public final boolean getIsWithinIntentRegion() {
        return this.isWithinIntentRegion;
    }

    public final Integer getLastRssiValue() {
        return this.lastRssiValue;
    }

    public final Long getLastUpdated() {
        return this.lastUpdated;
    }

    public final Double getLatitude() {
        return this.latitude;
    }

    public final Double getLongitude() {
        return this.longitude;
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller alter this device. The next
     * applySession or JSON fill clears those changes.
     */
    public final HashMap<String, String> getMetaData() {
        return metaData;
    }

    /**
     * A shallow copy: the peripheral, cookie and summary objects are shared with rhs. Only the
     * metadata map gets its own entries. firstUpdated and tetheringId are copied as well.
     */
    TRDevice(TRDevice rhs) {

        this.serialNumber = rhs.serialNumber;
        this.deviceName = rhs.deviceName;
        this.deviceDescription = rhs.deviceDescription;
        this.lastRssiValue = rhs.lastRssiValue;
        this.averageRssiValue = rhs.averageRssiValue;
        this.accessCategory = rhs.accessCategory;
        this.accessCategoryDescription = rhs.accessCategoryDescription;
        this.accessStartDate = rhs.accessStartDate;
        this.accessEndDate = rhs.accessEndDate;
        this.ownerName = rhs.ownerName;
        this.firstUpdated = rhs.firstUpdated;
        this.lastUpdated = rhs.lastUpdated;
        this.firstDiscoveryTime = rhs.firstDiscoveryTime;
        this.permissionId = rhs.permissionId;
        this.permissionName = rhs.permissionName;
        this.permissionDescription = rhs.permissionDescription;
        this.cardCategoryName = rhs.cardCategoryName;
        this.cardCategoryDescription = rhs.cardCategoryDescription;
        this.setId = rhs.setId;
        this.isNew = rhs.isNew;

        this.brokerSystemCode = rhs.brokerSystemCode;

        this.isWithinIntentRegion = rhs.isWithinIntentRegion;
        this.didEnterIntentRegion = rhs.didEnterIntentRegion;
        this.didExitIntentRegion = rhs.didExitIntentRegion;

        this.metaData.putAll(rhs.metaData);

        this.latitude = rhs.latitude;
        this.longitude = rhs.longitude;

        this.peripheral = rhs.peripheral;
        this.authCookie = rhs.authCookie;
        this.summary = rhs.summary;
        this.regionEntryTime = rhs.regionEntryTime;

        this.hasKeyDevice = rhs.hasKeyDevice;
        this.hasKeyOwner = rhs.hasKeyOwner;
        this.isKeyDevice = rhs.isKeyDevice;
        this.isKeyOwner = rhs.isKeyOwner;

        this.tetheringEnabled = rhs.tetheringEnabled;
        this.tetheringTimeout = rhs.tetheringTimeout;
        this.tetheringId = rhs.tetheringId;
    }

    /**
     * If the JSON does not parse, the device stays with all fields at their defaults, and isNew is
     * left null rather than TRUE.
     */
    protected TRDevice(Parcel in) {
        String json = in.readString();
        JSONObject object = JsonUtils.parseObject(json);
        if (object != null) {
            fillFromJson(object);
        }
    }

    private void updateRssi(int rssi, TRDiscoveryRequest request) {

        float alpha = 0.0f;
        float exitRssi = 0.0f;
        float exitTime = 0.0f;

        if (request != null) {
            alpha = request.getRssiAverageParam();
            exitRssi = request.getIntentToOpenRssi();
            exitTime = request.getIntentToOpenTime();
        }

        int previousRssi;

        // A reading of 127 is mapped to -127 before it enters the average, so it counts as the
        // weakest signal rather than the strongest.
        if (rssi == 127) {
            // an rssi of 127 is treated as the minimum value
            rssi = -127;
        }

        // The first reading seeds the average, so the first average equals that reading whatever
        // alpha is.
        if (this.averageRssiValue != null) {
            previousRssi = this.averageRssiValue.intValue();
        } else {
            previousRssi = rssi;
        }

        // Written as negated comparisons so that NaN, which fails both tests, also falls back to
        // 0.5. Any alpha outside 0 to 1 is replaced the same way.
        if (!(alpha >= 0.0) || !(alpha <= 1.0f)) {
            alpha = 0.5f;
        }

        // exponential moving average weighted by alpha
        this.averageRssiValue = Integer.valueOf((int) (rssi * (1.0f - alpha) + previousRssi * alpha));

        Long currentTimestamp = System.currentTimeMillis();
        this.lastUpdated = currentTimestamp;

        // firstUpdated is set only once, and only when a request is present, so firstDiscoveryTime
        // is measured from that request's start time. A device first updated without a request
        // keeps a null firstDiscoveryTime until a later update arrives with a request.
        if ((this.firstUpdated == null) && (request != null)) {
            this.firstUpdated = currentTimestamp;
            firstDiscoveryTime = firstUpdated - request.startTime;
        }

        // This must run after averageRssiValue is updated, because the region check reads the new
        // average.
        updateIntentRegion(exitRssi, exitTime);
    }

    private void updateIntentRegion(float exitRssi, float exitTime) {
        boolean previousWithinIntentRegion = this.isWithinIntentRegion;
        // Use intent to open rssi and intent to open time to set the intent region
        if (exitRssi != 0.0f && exitTime != 0.0f) {
            // This unboxes averageRssiValue. It is safe here only because updateRssi always sets
            // that value before calling in.
            if (this.averageRssiValue >= exitRssi) {
                //user is within the rssi threshold
                if (this.regionEntryTime == null) {
                    //user entered the rssi threshold
                    this.regionEntryTime = System.currentTimeMillis();
                }

                // exitTime is compared against elapsed milliseconds. The device counts as inside
                // only after it stays at or above the RSSI threshold for strictly longer than that
                // time. Dropping below the threshold resets the timer through regionEntryTime.
                if (timeSinceEnteredRegion() > exitTime) {
                    //user has been in the threshold longer than the intent time

                    this.isWithinIntentRegion = true;
                } else {
                    this.isWithinIntentRegion = false;
                }
            } else {
                // user is outside of the rssi threshold
                this.regionEntryTime = null;
                this.isWithinIntentRegion = false;
            }
        } else {
            //intent region detection is disabled
            this.regionEntryTime = null;
            this.isWithinIntentRegion = false;

        }

        boolean withinIntentRegion = this.isWithinIntentRegion;

        // The enter and exit flags describe only the transition made by this update, and at most
        // one of them is true. A device that stays inside reports neither flag.
        this.didExitIntentRegion = previousWithinIntentRegion && !withinIntentRegion;
        this.didEnterIntentRegion = !previousWithinIntentRegion && withinIntentRegion;

    }

    /**
     * Copies only the RSSI, update time, region membership and tethering id. The region entry time
     * and the enter and exit flags are left as they were.
     */
    void copyMutableState(TRDevice rhs) {
        this.isWithinIntentRegion = rhs.isWithinIntentRegion;
        this.averageRssiValue = rhs.averageRssiValue;
        this.lastRssiValue = rhs.lastRssiValue;
        this.lastUpdated = rhs.lastUpdated;

        this.tetheringId = rhs.tetheringId;
    }

    /**
     * The summary must be non-null, because batteryStatus is read from it. The tethering id is
     * cleared and then rebuilt as hex from the battery status bytes, so a summary without them
     * leaves it null.
     */
    void applySummary(ConnectionInfo summary) {
        this.summary = summary;
        this.lastUpdated = System.currentTimeMillis();

        tetheringId = null;
        byte[] status = summary.batteryStatusBytes;
        if (status != null) {
            tetheringId = HexUtils2.toHex(status);
        }
    }

    /**
     * The code is written into the peripheral as well, so the next applySession keeps it through
     * the peripheral's checksum.
     */
    void setBrokerSystemCode(long brokerSystemCode) {
        if (this.peripheral != null) {
            this.peripheral.setSystemCode(brokerSystemCode);
        }
        this.brokerSystemCode = brokerSystemCode;
    }

    /**
     * Returns true when both sides lack a cookie, including when there is no session at all.
     */
    private boolean hasSameAuthCookie(TRBrokerSession session) {
        byte[] sessionCookie = null;
        TRDevice sessionDevice;
        if (session != null && (sessionDevice = session.getDevice()) != null) {
            TRCookie sessionCookieInfo = sessionDevice.getCookie();
            if (sessionCookieInfo != null) {
                sessionCookie = sessionCookieInfo.getData();
            }
        }

        byte[] currentCookie = null;
        if (this.authCookie != null) {
            currentCookie = this.authCookie.getData();
        }

        // Cookies are compared by their encrypted bytes, not by identity. A device with no cookie
        // matches a missing session.
        return Arrays.equals(sessionCookie, currentCookie);
    }

    void fillFromJson(JSONObject json) {
        this.serialNumber = JsonUtils.getString(json, "serialNumber");
        this.deviceName = JsonUtils.getString(json, "deviceName");
        this.deviceDescription = JsonUtils.getString(json, "deviceDescription");
        this.lastRssiValue = JsonUtils.getInteger(json, "lastRssiValue");
        this.averageRssiValue = JsonUtils.getInteger(json, "averageRssiValue");
        this.accessCategory = JsonUtils.getString(json, "accessCategory");
        this.accessCategoryDescription = JsonUtils.getString(json, "accessCategoryDescription");
        this.accessStartDate = JsonUtils.getLong(json, "accessStartDate");
        this.accessEndDate = JsonUtils.getLong(json, "accessEndDate");
        this.ownerName = JsonUtils.getString(json, "ownerName");
        this.lastUpdated = JsonUtils.getLong(json, "lastUpdated");
        this.permissionId = JsonUtils.getLong(json, "permissionId");
        this.permissionName = JsonUtils.getString(json, "permissionName");
        this.permissionDescription = JsonUtils.getString(json, "permissionDescription");
        this.cardCategoryName = JsonUtils.getString(json, "cardCategoryName");
        this.cardCategoryDescription = JsonUtils.getString(json, "cardCategoryDescription");
        this.setId = JsonUtils.getString(json, "setId");
        this.latitude = JsonUtils.getDouble(json, "latitude", (Double) null);
        this.longitude = JsonUtils.getDouble(json, "longitude", (Double) null);

        this.isNew = JsonUtils.getBoolean(json, "isNew");
        this.brokerSystemCode = JsonUtils.getLong(json, "brokerSystemCode");
        this.isWithinIntentRegion = JsonUtils.getBoolean(json, "isWithinIntentRegion");
        this.didEnterIntentRegion = JsonUtils.getBoolean(json, "didEnterIntentRegion");
        this.didExitIntentRegion = JsonUtils.getBoolean(json, "didExitIntentRegion");
        this.hasKeyDevice = JsonUtils.getBoolean(json, "has_kdp");
        this.hasKeyOwner = JsonUtils.getBoolean(json, "has_kop");
        this.isKeyDevice = JsonUtils.getBoolean(json, "is_kdp");
        this.isKeyOwner = JsonUtils.getBoolean(json, "is_kop");
        this.tetheringEnabled = JsonUtils.getBoolean(json, "tethering_enabled");
        // A missing tethering timeout reads as 0, not the 120-second default that a new device
        // gets.
        this.tetheringTimeout = JsonUtils.getInt(json, "tethering_timeout", 0);

        String authCookieString = JsonUtils.getString(json, "authCookie");
        // A cookie is rebuilt only when the hex decodes. Without it authCookie stays as it was,
        // which is null for a freshly made device. The cookie type is restored only when it was
        // stored, with -1 meaning absent.
        byte[] encryptedCookieBytes = HexUtils2.fromHex(authCookieString);
        if (encryptedCookieBytes != null) {
            this.authCookie = new TRCookie();
            int cookieType = JsonUtils.getInt(json, "protobuf_cookie_type", -1);
            if (cookieType != -1) {
                //set old cookie type if present
                this.authCookie.setCookieType(Integer.valueOf(cookieType));
            }


            this.authCookie.setData(encryptedCookieBytes);
        }

        // The peripheral and summary are reset before parsing, so their absence in the JSON clears
        // any earlier value.
        this.peripheral = null;
        JSONObject peripheralJson = JsonUtils.safeGet(JSONObject.class, json, "peripheral");
        if (peripheralJson != null) {
            this.peripheral = new com.brivono.fs.trframework.BeaconPeripheral();
            this.peripheral.fillFromJson(peripheralJson);
        }

        this.summary = null;
        JSONObject summaryJson = JsonUtils.safeGet(JSONObject.class, json, "summary");
        if (summaryJson != null) {
            this.summary = new ConnectionInfo();
            this.summary.fillFromJson(summaryJson);
        }

        JSONObject mataDataJson = JsonUtils.getJsonObject(json, "metaData");
        HashMap<String, String> metaDataHashMap = JsonUtils.jsonToMap(mataDataJson);
        // The metadata map is final, so it is refilled in place rather than replaced, and an
        // absent entry leaves it empty.
        this.metaData.clear();

        if (metaDataHashMap != null) {
            this.metaData.putAll(metaDataHashMap);
        }
    }

    static TRDevice fromJson(JSONObject json) {
        TRDevice r = null;
        if (json != null) {
            r = new TRDevice();
            r.fillFromJson(json);
        }
        return r;
    }

    static TRDevice fromJsonKey(JSONObject src, Object key) {
        // Throws if key is null, because toString is called on it. A missing entry returns null
        // through fromJson.
        JSONObject json = JsonUtils.safeGet(JSONObject.class, src, key.toString());
        return fromJson(json);
    }

    /**
     * compare two Integer references; both must be non-null
     *
     * @return <code>-1</code> if lhs < rhs, <code>1</code> if lhs > rhs, <code>0</code> otherwise, reversed when descending
     */
    private static int compareIntegers(Integer lhs, Integer rhs, boolean ascending) {
        // Both arguments are unboxed, so a null throws NullPointerException. The callers pass
        // nullable getters, such as the battery, RSSI and last update values.
        if (lhs < rhs) {
            return ascending ? -1 : 1;
        } else if (lhs > rhs) {
            return ascending ? 1 : -1;
        } else {
            return 0;
        }
    }

    /**
     * compare two Long references; both must be non-null
     *
     * @return <code>-1</code> if lhs < rhs, <code>1</code> if lhs > rhs, <code>0</code> otherwise, reversed when descending
     */
    private static int compareLongs(Long lhs, Long rhs, boolean ascending) {
        if (lhs < rhs) {
            return ascending ? -1 : 1;
        } else if (lhs > rhs) {
            return ascending ? 1 : -1;
        } else {
            return 0;
        }
    }

    /**
     * same as String.CASE_INSENSITIVE_ORDER but treats nulls as empty strings.
     *
     * @return a negative value if lhs < rhs, a positive value if lhs > rhs, <code>0</code> otherwise, reversed when descending
     */
    private static int compareStrings(String lhs, String rhs, boolean ascending) {
        // Descending order swaps the arguments instead of negating the result, which avoids the
        // overflow that negating Integer.MIN_VALUE would cause.
        if (ascending) {
            return String.CASE_INSENSITIVE_ORDER.compare(nullToEmpty(lhs), nullToEmpty(rhs));
        } else {
            return String.CASE_INSENSITIVE_ORDER.compare(nullToEmpty(rhs), nullToEmpty(lhs));
        }
    }

    private static String nullToEmpty(String string) {
        return (string != null) ? string : "";
    }

    void setCookie(TRCookie cookie) {
        authCookie = cookie;
    }

    void setKeyDevicePermission(boolean hasPermission) {
        hasKeyDevice = hasPermission;
    }

    void setKeyOwnerPermission(boolean hasPermission) {
        hasKeyOwner = hasPermission;
    }

    public final static Creator<TRDevice> CREATOR = new Creator<TRDevice>() {
        @Override
        public TRDevice createFromParcel(Parcel in) {
            return new TRDevice(in);
        }

        @Override
        public TRDevice[] newArray(int size) {
            return new TRDevice[size];
        }
    };
}
