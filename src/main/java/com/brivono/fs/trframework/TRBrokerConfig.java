package com.brivono.fs.trframework;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contains configuration data for device communication sessions.
 *
 * This class contains the public interface for all fields in the device config data.
 */
public class TRBrokerConfig implements Parcelable {

    /** Multiplier from the advertising rate value to milliseconds. */
    public static final int TR_BROKER_ADVERTISEMENT_CONSTANT = 32;

    /** Multiplier from the advanced beacon rate values to milliseconds. */
    public static final float TR_BROKER_MICROSECOND_ADVERTISEMENT_CONSTANT = .625f;

    /** The device serial number. */
    long serialNumber;

    /** The device system code. */
    long systemCode;

    /** The device family code. */
    int familyCode;

    /** The device product code. */
    int productCode;

    /** The device battery level (status code) */
    int batteryLevel;

    /** The device battery voltage */
    float batteryVoltage;

    /** The device battery status */
    byte[] batteryStatus;

    /** The device connect response data */
    byte[] connectResponse;

    /** The device Bluetooth Mac Address */
    byte[] bluetoothMacAddress;

    /** The device firmware version */
    int firmwareVersion;

    /** The device universal product id */
    long upi;

    /** The device advertising rate value */
    int advertisingRate;

    /** The device TX power */
    int txPower;

    /** The device iBeacon UUID in bytes */
    byte[] iBeaconProximityUuid;

    /** The device iBeacon Major value */
    int iBeaconMajor;

    /** The device iBeacon Minor value */
    int iBeaconMinor;

    /** The DerivedKey used for Event data */
    byte[] derivedEventDataKey;

    /** The device iBeacon TX power reference */
    byte iBeaconTxPowerRef;

    /** The device iBeacon MAC address */
    byte[] iBeaconMacAddress;

    /** The device last event counter */
    Integer lastEventCounter;

    /** The device last encrypted event data bytes */
    byte[] lastEncryptedEventData;

    /** The time on the device at the connection time */
    long brokerTime;

    /** The phone time at the connection time */
    long phoneTime;

    /** The device config bitwise flags */
    int configBits;

    /** The device test stamp date */
    long testStampDate;

    /** The device RTC timestamp */
    Long rtcTimestamp;

    /** The device GPS latitude */
    Double gpsLatitude;

    /** The device GPS longitude */
    Double gpsLongitude;

    /** The device component versions */
    final ArrayList<TRComponentVersion> versions = new ArrayList<TRComponentVersion>();

    /** The flag indicating whether the device firmware is known to support raw manufacturing data. */
    boolean rmsSupported;

    /** The flag indicating whether the device firmware is known to support iBeacon. */
    boolean ibeaconSupported;

    /** The flag indicating whether the device firmware is known to support timed access. */
    boolean timedAccessSupported = false;

    /** The device operational flags */
    int operationalFlags = 0;

    /** The device timed access (timetable) data */
    final ArrayList<DKTimedAccess> timedAccessList = new ArrayList<DKTimedAccess>();

    int timeSlotsSupported = 0;

    /** Indication if the device can accept a module code */
    boolean moduleCodeSupported = false;

    /** The device modules code */
    String moduleCode = null;

    /** Indication if the device can accept a access code */
    boolean accessCodeSupported = false;

    /** The device access code */
    String accessCode = null;

    /** Indication if the advanced beacon feature is supported. */
    boolean advancedBeaconSupported = false;

    /** The device advanced beacon burst duration */
    int burstModeDuration = 0;

    /** The device advanced beacon burst advertising rate */
    int burstModeRate = 0;

    /** The device advanced beacon burst mode TX power */
    int burstModeTxPower = 0;

    /** The device advanced beacon normal mode advertising rate */
    int normalModeRate = 0;

    /** The device advanced beacon normal mode TX power */
    int normalModeTxPower = 0;

    /** The device advanced beacon low power mode advertising rate */
    int lowPowerModeRate = 0;

    /** The device advanced beacon low power mode TX power */
    int lowPowerModeTxPower = 0;

    /**
     * Creates an empty json config.
     */
    TRBrokerConfig() {
        // do nothing
    }

    /**
     * Creates a device config instance from the JSON data stored in the parcel.
     *
     * @param parcel the parcel from which to read the config data.
     */
    private TRBrokerConfig(Parcel parcel) {
        String json = parcel.readString();
        JSONObject config = JsonUtils.parseObject(json);
        // If the string cannot be parsed, every field keeps its default value instead of failing.
        if (config != null) {
            this.fillFromJson(config);
        }
    }

    /**
     * Creates a new instance of the device config with default settings.
     *
     * @param device the device to associate with the config instance.
     */
    public static TRBrokerConfig createWith(TRDevice device) {
        BeaconPeripheral peripheral = device.getPeripheral();

        // check the supported BLE methods before proceeding
        if (peripheral == null) {
            // Without a peripheral, the capabilities cannot be read, so no config is built and
            // callers must handle null.
            return null;
        }

        // create the device config instance
        TRBrokerConfig config = new TRBrokerConfig();

        // populate the device config data
        config.setFromDevice(device);

        // add defaults for fields that need them
        config.advertisingRate = 32;
        config.txPower = 100;

        // seed the device config with default iBeacon settings
        if (config.ibeaconSupported) {
            // add defaults for iBeacon fields
            config.iBeaconProximityUuid = new byte[16];
            // The proximity UUID defaults to 16 zero bytes, with major and minor at 0, and iBeacon
            // is switched off in configBits.
            ByteUtils2.fill(config.iBeaconProximityUuid, 0, 16, (byte) 0);
            config.iBeaconMajor = 0;
            config.iBeaconMinor = 0;
            config.setIBeaconEnabled(false);
        }

        // seed the event config with default settings
        if (config.rmsSupported) {
            config.setRmsEventEnabled(false);
            config.setRmsEncryptionEnabled(false);
        }

        // seed the device config with default timed access settings
        if (config.timedAccessSupported) {
            // One slot is created per supported time slot, numbered from 0. The list is then
            // replaced in full, so earlier entries never mix with the defaults.
            ArrayList<DKTimedAccess> tempTA = new ArrayList<>();
            for (int i = 0; i < config.timeSlotsSupported; i++) {
                DKTimedAccess newTimedAccess = new DKTimedAccess(i);
                tempTA.add(newTimedAccess);
            }
            config.timedAccessList.clear();
            config.timedAccessList.addAll(tempTA);
        }

        // add defaults for advanced beacon fields
        if (config.advancedBeaconSupported) {
            // The burst duration default is 30000. The rate defaults are in 0.625 ms units: 32
            // gives 20 ms, 1600 gives 1000 ms and 6400 gives 4000 ms. TX power values are percent.
            config.burstModeDuration = 30000;
            config.burstModeRate = 32;
            config.burstModeTxPower = 100;
            config.normalModeRate = 1600;
            config.normalModeTxPower = 100;
            config.lowPowerModeRate = 6400;
            config.lowPowerModeTxPower = 50;
        }

        return config;
    }

    /**
     * Sets the data from a device name instance.
     * @param deviceName the data object from which to obtain settings.
     */
    void setFromDeviceName(TRDeviceName deviceName) {

        this.setAdvertisingInterval(deviceName.getBeaconPeriodMsValue());
        this.txPower = deviceName.getBeaconTxPowerValue();

        this.iBeaconMajor = deviceName.getIBeaconMajorValue();
        this.iBeaconMinor = deviceName.getIBeaconMinorValue();
        this.iBeaconTxPowerRef = deviceName.getIBeaconPowerValue();
        this.iBeaconProximityUuid = deviceName.getIBeaconUuidBytes();
        this.setIBeaconEnabled(deviceName.isIBeaconEnabled());

        // interpret the rms event data settings
        if ("Encrypted".equalsIgnoreCase(deviceName.getEventDataEnabled())) {
            this.setRmsEventEnabled(true);
            this.setRmsEncryptionEnabled(true);
        } else if ("Enabled".equalsIgnoreCase(deviceName.getEventDataEnabled())) {
            this.setRmsEventEnabled(true);
            this.setRmsEncryptionEnabled(false);
        // any other value means event data is disabled
        } else {
            this.setRmsEventEnabled(false);
            this.setRmsEncryptionEnabled(false);
        }

        // make sure this device doesn't support these methods
        this.timedAccessSupported = false;
        this.operationalFlags = 0;
        this.timedAccessList.clear();
        this.timeSlotsSupported = 0;
        this.moduleCodeSupported = false;
        this.moduleCode = null;
        this.accessCodeSupported = false;
        this.accessCode = null;
        this.advancedBeaconSupported = false;
        this.burstModeDuration = 0;
        this.burstModeRate = 0;
        this.burstModeTxPower = 0;
        this.normalModeRate = 0;
        this.normalModeTxPower = 0;
        this.lowPowerModeRate = 0;
        this.lowPowerModeTxPower = 0;
    }

    /** Fills all fields from the specified JSON data. */
    protected void fillFromJson(JSONObject json) {
        this.serialNumber = JsonUtils.getLong(json, ConfigKey.serialNumber.name());
        this.systemCode = JsonUtils.getLong(json, ConfigKey.systemCode.name());
        this.familyCode = JsonUtils.getInt(json, ConfigKey.familyCode.name());
        this.productCode = JsonUtils.getInt(json, ConfigKey.productCode.name());

        this.batteryLevel = JsonUtils.getInt(json, ConfigKey.batteryLevel.name());
        this.batteryVoltage = (float) JsonUtils.getDouble(json, ConfigKey.batteryVoltage.name());
        this.firmwareVersion = JsonUtils.getInt(json, ConfigKey.firmwareVersion.name());
        this.upi = JsonUtils.getLong(json, ConfigKey.upi.name());
        this.batteryStatus = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.batteryStatus.name()));
        this.connectResponse = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.connectResponse.name()));
        this.bluetoothMacAddress = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.bluetoothMacAddress.name()));
        this.txPower = JsonUtils.getInt(json, ConfigKey.txPower.name());
        this.advertisingRate = JsonUtils.getInt(json, ConfigKey.advertisingRate.name());
        this.iBeaconProximityUuid = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.iBeaconProximityUuid.name()));
        // Only the low 8 bits of the stored int are kept in the cast to byte.
        this.iBeaconTxPowerRef = (byte) JsonUtils.getInt(json, ConfigKey.iBeaconTxPowerRef.name());
        this.iBeaconMajor = JsonUtils.getInt(json, ConfigKey.iBeaconMajor.name());
        this.iBeaconMinor = JsonUtils.getInt(json, ConfigKey.iBeaconMinor.name());
        this.iBeaconMacAddress = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.iBeaconMacAddress.name()));

        this.rmsSupported = JsonUtils.getBoolean(json, ConfigKey.rmsSupported.name());
        this.ibeaconSupported = JsonUtils.getBoolean(json, ConfigKey.ibeaconSupported.name());

        // The list is cleared first so that refilling an instance never duplicates versions.
        this.versions.clear();
        JSONArray versionsJson = JsonUtils.getJsonArray(json, ConfigKey.versions.name());
        this.versions.addAll(TRComponentVersion.converter.fromJsonArray(versionsJson));
        this.brokerTime = JsonUtils.getLong(json, ConfigKey.brokerTime.name());
        this.phoneTime = JsonUtils.getLong(json, ConfigKey.phoneTime.name());
        this.configBits = JsonUtils.getInt(json, ConfigKey.configBits.name());
        this.derivedEventDataKey = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.derivedEventDataKey.name()));
        this.testStampDate = JsonUtils.getLong(json, ConfigKey.testStampDate.name());
        // A missing latitude or longitude stays null instead of becoming 0.0.
        this.gpsLatitude = JsonUtils.getDouble(json, ConfigKey.gpsLatitude.name(), (Double)null);
        this.gpsLongitude = JsonUtils.getDouble(json, ConfigKey.gpsLongitude.name(), (Double)null);
        this.lastEventCounter = JsonUtils.getInt(json, ConfigKey.lastEventCounter.name());
        this.lastEncryptedEventData = HexUtils2.fromHex(JsonUtils.getString(json, ConfigKey.lastEncryptedEventData.name()));

        this.timedAccessSupported = JsonUtils.getBoolean(json, ConfigKey.timedAccessSupported.name());
        this.timeSlotsSupported = JsonUtils.getInt(json, ConfigKey.timeslotsSupported.name());
        this.operationalFlags = JsonUtils.getInt(json, ConfigKey.operationalFlags.name());
        JSONArray rawAccessList = JsonUtils.getJsonArray(json, ConfigKey.timedAccess.name());
        // The list is cleared before it is refilled, so the JSON fully replaces the timed access
        // entries.
        this.timedAccessList.clear();
        this.timedAccessList.addAll(DKTimedAccess.fromJsonArray(rawAccessList));

        this.moduleCodeSupported = JsonUtils.getBoolean(json, ConfigKey.moduleCodeSupported.name());
        this.moduleCode = JsonUtils.getString(json, ConfigKey.moduleCode.name());
        this.accessCodeSupported = JsonUtils.getBoolean(json, ConfigKey.accessCodeSupported.name());
        this.accessCode = JsonUtils.getString(json, ConfigKey.accessCode.name());

        this.advancedBeaconSupported = JsonUtils.getBoolean(json, ConfigKey.advancedBeaconSupported.name());
        // A missing advanced beacon value falls back to 0, which matches the field defaults.
        this.burstModeDuration = JsonUtils.getInt(json, ConfigKey.burstModeDuration.name(), 0);
        this.burstModeRate = JsonUtils.getInt(json, ConfigKey.burstModeRate.name(), 0);
        this.burstModeTxPower = JsonUtils.getInt(json, ConfigKey.burstModeTxPower.name(), 0);
        this.normalModeRate = JsonUtils.getInt(json, ConfigKey.normalModeRate.name(), 0);
        this.normalModeTxPower = JsonUtils.getInt(json, ConfigKey.normalModeTxPower.name(), 0);
        this.lowPowerModeRate = JsonUtils.getInt(json, ConfigKey.lowPowerModeRate.name(), 0);
        this.lowPowerModeTxPower = JsonUtils.getInt(json, ConfigKey.lowPowerModeTxPower.name(), 0);
    }

    /**
     * Adds a version to the list
     */
    void addVersion(TRComponentVersion version) {
        this.versions.add(version);
    }

    /**
     * Gets the advertising rate interval per second.
     *
     * @deprecated Use getAdvertisingInterval() instead, as it's value is returned in milliseconds.
     *
     * @return the advertising interval in milliseconds.
     */
    @Deprecated
    public int getAdvertisingRatePerSecond() {
        return this.getAdvertisingInterval();
    }

    /**
     * Returns the current_access_code
     *
     * @return
     *    The String containing the access code.
     */
    public String getAccessCode() {
        return this.accessCode;
    }

    /**
     * Gets the advertising rate interval in milliseconds.
     *
     * @return the advertising interval in milliseconds.
     */
    public int getAdvertisingInterval() {
        // Worked example: the default rate of 32 gives 32 * 32 = 1024 ms.
        return this.advertisingRate * TRBrokerConfig.TR_BROKER_ADVERTISEMENT_CONSTANT;
    }

    /**
     * Gets the advertising rate value.
     *
     * @return the internal advertising rate value.
     */
    public int getAdvertisingRate() {
        return this.advertisingRate;
    }

    /**
     * Gets the battery level status code.
     * @return the battery level.
     */
    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    /**
     * Gets the battery level voltage.
     * @return the battery voltage.
     */
    public float getBatteryVoltage() {
        return this.batteryVoltage;
    }

    /**
     * Gets the Bluetooth MAC address.
     *
     * @return the Bluetooth MAC address, or null if not available.
     */
    public byte[] getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    /**
     * Returns the broker time on the device at the connection time.
     */
    public long getBrokerTime() {
        return this.brokerTime;
    }

    /**
     * Returns the burst mode duration
     *
     * @return
         * The int containing the burst mode duration.
     */
    public int getBurstModeDuration() {
        return this.burstModeDuration;
    }

    /**
     * Returns the Burst Mode Interval which refers to the amount of time between advertisements.
     *
     * @return
         * The float containing the burst mode interval.
     */
    public float getBurstModeInterval() {
        // Advanced beacon rates are in units of 0.625 ms. The default burst rate of 32 gives 20
        // ms.
        return this.burstModeRate * TR_BROKER_MICROSECOND_ADVERTISEMENT_CONSTANT;
    }

    /**
     * Returns the Burst Mode Advertisement Rate.
     * @see getBurstModeInterval()
     *
     * @return
         * The int containing the burst mode advertisement rate.
     */
    public int getBurstModeRate() {
        return this.burstModeRate;
    }

    /**
     * Returns the Burst Mode TxPower in percent.
     *
     * @return
     *      int for the burst mode tx power percent
     */
    public int getBurstModeTxPower() {
        return this.burstModeTxPower;
    }

    /**
     * Returns the connect response data
     *
     * @return the connect response data, or null if not available.
     */
    public byte[] getConnectResponse() {
        return connectResponse;
    }

    /**
     * Gets the device family code.
     *
     * @return the tag family code
     */
    public int getFamilyCode() {
        return this.familyCode;
    }

    /**
     * Returns the firmware version
     */
    public int getFirmwareVersion() {
        return this.firmwareVersion;
    }

    /**
     * Returns the firmware version string.
     */
    public String getFirmwareVersionSummary() {
        ArrayList<String> verSummary = new ArrayList<>();
        for (TRComponentVersion comp : this.versions) {
            verSummary.add(comp.getDisplayString());
        }
        return String.join(" ", verSummary);
    }

    /**
     * Gets the iBeacon MAC address.
     *
     * @return the iBeacon MAC address, or null if not available.
     */
    public byte[] getIBeaconMacAddress() {
        return iBeaconMacAddress;
    }

    /**
     * Returns the iBeacon Major Value.
     *
     * @return The int containing the iBeacon Major value.
     */
    public int getIBeaconMajor() {
        return this.iBeaconMajor;
    }

    /**
     * Returns the iBeacon Minor Value.
     *
     * @return The int containing the iBeacon Minor value.
     */
    public int getIBeaconMinor() {
        return this.iBeaconMinor;
    }

    /**
     * Returns the iBeacon proximity ID value.
     *
     * @return the iBeacon proximity ID value.
     */
    public byte[] getIBeaconProximityUuid() {
        return this.iBeaconProximityUuid;
    }

    /**
     * Returns the iBeacon RSSI reference value.
     *
     * @return the iBeacon RSSI reference value.
     */
    public byte getIBeaconTxPowerRef() {
        return this.iBeaconTxPowerRef;
    }

    /**
     * Returns the latitude Value
     *    A Double containing the device last known latitude value.
     */
    public double getGpsLatitude() {
        return this.gpsLatitude != null ? this.gpsLatitude : Double.NaN;
    }

    /**
     * Returns the longitude Value
     *    A Double containing the device last known longitude value.
     */
    public double getGpsLongitude() {
        return this.gpsLongitude != null ? this.gpsLongitude : Double.NaN;
    }

    /**
     * Returns the Low Power Mode Interval which refers to the amount of time between advertisements.
     *
     * @return
         * The float containing the low power mode interval.
     */
    public float getLowPowerModeInterval() {
        // The default low power rate of 6400 gives 4000 ms.
        return this.lowPowerModeRate * TR_BROKER_MICROSECOND_ADVERTISEMENT_CONSTANT;
    }

    /**
     * Returns the Low Power Mode Advertisement Rate.
     * @see getLowPowerModeInterval()
     *
     * @return
         * The int containing the low power mode advertisement rate.
     */
    public int getLowPowerModeRate() {
        return this.lowPowerModeRate;
    }

    /**
     * Returns the Low Power Mode TxPower in percent.
     *
     * @return
     *      int for the low power tx power percent
     */
    public int getLowPowerModeTxPower() {
        return this.lowPowerModeTxPower;
    }

    /**
     * Returns the module code
     *
     * @return
     *    The String containing the module code.
     */
    public String getModuleCode() {
        return this.moduleCode;
    }

    /**
     * Returns the Normal Mode Interval which refers to the amount of time between advertisements.
     *
     * @return
         * The float containing the normal mode interval.
     */
    public float getNormalModeInterval() {
        // The default normal rate of 1600 gives 1000 ms.
        return this.normalModeRate * TR_BROKER_MICROSECOND_ADVERTISEMENT_CONSTANT;
    }

    /**
     * Returns the Normal Mode Advertisement Rate.
     * @see getNormalModeInterval()
     *
     * @return
         * The int containing the normal mode advertisement rate.
     */
    public int getNormalModeRate() {
        return this.normalModeRate;
    }

    /**
     * Returns the Normal Mode TxPower in percent.
     *
     * @return
     *      int for the normal mode tx power percent
     */
    public int getNormalModeTxPower() {
        return this.normalModeTxPower;
    }

    /**
     * Returns the phone time at the connection time
     */
    public long getPhoneTime() {
        return this.phoneTime;
    }

    /**
     * Returns the product code.
     *
     * @return the product code
     */
    public int getProductCode() {
        return this.productCode;
    }

    /**
     * Returns the product code in hex format.
     */
    public String getProduct() {
        // Only the low 5 bits of the family code are used. For example, family 0x25 with product
        // 0x0A formats as "050A".
        int family = this.familyCode & 0x1f;
        return String.format(Locale.US, "%02X%02X", family, this.productCode);
    }

    /**
     * Returns the RTC timestamp for the device
     *
     * @return is the timestamp for the device
     */
    public Long getRtcTimestamp() {
        return rtcTimestamp;
    }

    /**
     * Returns the device serial number.
     *
     * @return the serial number
     */
    public long getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Returns the device system code.
     *
     * @return the system code
     */
    public long getSystemCode() {
        return this.systemCode;
    }

    /**
     * Returns the TestStamp date
     *
     * @return a long containing the TestStamp
     */
    public long getTestStampDate(){
        return testStampDate;
    }

    /**
     * Returns the Number of Time Slots available for user to set
     *
     * @return
     *      The int of timeSlotsSupported
     */
    public int getTimeSlotsSupported(){
        return timeSlotsSupported;
    }

    /**
     * Returns a list of time segments specifying which date/time segments an access code is valid.
     *
     * @return
     *    The list of access Code Segmentations
     */
    public ArrayList<DKTimedAccess> getTimedAccessList(){
        return timedAccessList;
    }

    /**
     * Gets the TX power
     *
     * @return the tx power value
     */
    public int getTxPower(){ return this.txPower; }

    /**
     * Returns the device universal product id.
     *
     * @return the universal product id
     */
    public long getUpi() {
        return upi;
    }

    /**
     * Gets the component versions of the device.
     *
     * @return the versions list.
     */
    public ArrayList<TRComponentVersion> getVersions() {
        return versions;
    }

    /**
     * Returns a flag indicating whether an access code can be set.
     *
     * @return
     *      The boolean flag indicating whether the access code is supported.
     */
    public boolean isAccessCodeSupported(){
        return this.accessCodeSupported;
    }

    /**
     * Returns weather access code is required
     *
     * @return
     *      true if access code is required to connect, else false.
     */
    public boolean isAccessCodeRequired() {
        // Bit 1 of operationalFlags holds the access code required flag. Bit 2 of the same flags
        // holds timed access enabled.
        return ByteUtils2.isBitSet(operationalFlags, 1);
    }

    /**
     * Returns a flag that indicates if iBeacon is supported by this device.
     * @return iBeaconIsSupported
     */
    public boolean isIBeaconIsSupported(){
        return ibeaconSupported;
    }

    /**
     * Returns a flag indicating whether the device supports an Advanced Beacon Profile.
     *
     * @return
     *      advancedBeaconSupported
     */
    public boolean isAdvancedBeaconSupported(){
        return this.advancedBeaconSupported;
    }

    /**
     * Returns a flag indicating whether the device supports a module code.
     *
     * @return
     *      true if module code can be set
     */
    public boolean isModuleCodeSupported(){
        return this.moduleCodeSupported;
    }

    /**
     * Returns a flag indicating whether the device supports raw manufacturing data.
     *
     * @return
     *      true if rms is supported, else false.
     */
    public boolean isRmsSupported() {
        return rmsSupported;
    }

    /**
     * Gets the raw encrypted event data for the last known event.
     * @return
     *      RMS compatible event data, or null if not available.
     */
    public byte[] getRmsEventData() {

        // return null if the encryption data is missing
        if (!isRmsSupported() || !isRmsEncryptionEnabled() || derivedEventDataKey == null
            || lastEventCounter == null || lastEncryptedEventData == null || brokerTime == 0) {
            return null;
        }

        // prepare the initial vector
        byte[] iv = new byte[16];
        ByteUtils2.fill(iv, 0, 16, (byte) 0);

        // ivIndex moves forward by the count each put call returns, so each value lands right
        // after the previous one.
        int ivIndex = 0;
        ivIndex += ByteUtils2.writeUInt32(1, iv, ivIndex, lastEventCounter);
        ivIndex += ByteUtils2.writeUInt32(1, iv, ivIndex, serialNumber);

        // encode the data into the rest of the iv block
        GregorianCalendar calendar = new GregorianCalendar();
        // The date comes from brokerTime read in UTC, so the phone's own time zone never changes
        // the IV.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(brokerTime);

        final int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so 1 is added to get 1 to 12.
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // date
        ivIndex += ByteUtils2.writeUInt8(iv, ivIndex, ((year - 2000) << 1) | ((month & 0x08) >> 3));
        // Second date byte: day in the low 5 bits and the low 3 bits of the month in the top 3.
        // For the 5th of November this is 5 | (3 << 5) = 101 (0x65). This is the last write, so
        // its returned count is not added to ivIndex.
        ByteUtils2.writeUInt8(iv, ivIndex, (day & 0x1f) | ((month & 0x07) << 5));

        Log2.debug(getClass(), "getRmsEventData", "RMS IV: " + HexUtils2.toHex(iv));

        // return the processed block of data
        return CryptoUtils.encrypt(derivedEventDataKey, iv, lastEncryptedEventData);
    }

    /**
     * Returns a flag indicating whether timed access can use its own access code list.
     *
     * @return
     *      true if timed access is enabled, else false.
     */
    public boolean isTimedAccessEnabled(){
        // This is the same operationalFlags word as the access code flag, using bit 2. The setter
        // below writes this same bit.
        return ByteUtils2.isBitSet(operationalFlags, 2);
    }

    /**
     * Returns a flag indicating whether the device supports timed access.
     *
     * @return
     *      true if timed access can be configured, else false.
     */
    public boolean isTimedAccessSupported(){
        return this.timedAccessSupported;
    }

    /**
     * Sets the access code
     *
     * @param code
     *     The code of access the user desires to set
     */
    public void setAccessCode(String code){
        this.accessCode = code;
    }

    /**
     * Sets the access code required
     *
     * @param required
     *      true if the access code is required to connect, else false.
     */
    public void setAccessCodeRequired(boolean required) {
        operationalFlags = ByteUtils2.withBit(operationalFlags, 1, required);
    }

    /**
     * Sets the advertising rate interval in milliseconds (rounded down to a multiple of 32).
     *
     * @param intervalMs the interval at which the Bluetooth radio broadcasts in milliseconds.
     */
    public void setAdvertisingInterval(int intervalMs) {
        // The value is stored in units of 32 ms and always rounded down. For example, 100 ms
        // becomes 3, which reads back as 96 ms. Anything under 32 ms becomes 0.
        this.advertisingRate = (int) Math.floor(intervalMs / 32f);
    }

    /**
     * Sets the advertising rate value.
     * @param rate the internal advertising rate value.
     */
    public void setAdvertisingRate(int rate) {
        this.advertisingRate = rate;
    }

    /**
     * Sets the advertising rate interval per second.
     *
     * @param intervalMs the interval at which the Bluetooth radio broadcasts in milliseconds.
     *
     * @deprecated Use setAdvertisingInterval instead, as its value is specified in milliseconds.
     */
    @Deprecated
    public void setAdvertisingRatePerSecond(int intervalMs) {
        this.setAdvertisingInterval(intervalMs);
    }

    /**
     * Sets the burst mode duration.
     *
     * @param duration
     *        The new burst duration.
     */
    public void setBurstModeDuration(int duration){
        this.burstModeDuration = duration;
    }

    /**
     * Sets the Burst Mode Advertisement rate.
     * The interval can be calculated using the getBurstModeInterval() method.
     *
     * @param rate
     *        The new burst advertisement rate.
     */
    public void setBurstModeRate(int rate){
        this.burstModeRate = rate;
    }

    /**
     * Sets the Burst Mode TX Power.
     *
     * @param txPower
     *        The new burst tx power percent.
     */
    public void setBurstModeTxPower(int txPower){
        this.burstModeTxPower = txPower;
    }

    /**
     * Sets the RMS encryption enabled flag on the device configuration.
     *
     * When enabled, this option causes event data to be encrypted before it is embedded into the
     * iBeacon advertisements.
     *
     * @param enabled the flag indicating if rms encryption is enabled.
     */
    public void setRmsEncryptionEnabled(boolean enabled) {
        // configBits layout: bit 1 is event data, bit 2 is encryption and bit 4 is iBeacon
        // enabled. The setter and getter for each flag must use the same bit.
        this.configBits = ByteUtils2.withBit(this.configBits, 2, enabled);
    }

    /**
     * Returns a flag indicating whether the device will encrypt the data in RMS Advertisements.
     *
     * @return
     *      true if event data encryption is enabled, else false.
     */
    public boolean isRmsEncryptionEnabled() {
        return ByteUtils2.isBitSet(configBits, 2);
    }

    /**
     * Sets the RMS event enabled flag on the device configuration.
     *
     * When enabled, this option enables the device to embed event data into the iBeacon
     * advertisement tiles.
     *
     * @param enabled the flag indicating if rms event data is enabled.
     */
    public void setRmsEventEnabled(boolean enabled) {
        this.configBits = ByteUtils2.withBit(this.configBits, 1, enabled);
    }

    /**
     * Returns a flag indicating whether the device will track events and include event data in rms.
     *
     * @return
     *      true if event data is enabled, else false.
     */
    public boolean isRmsEventEnabled() {
        return ByteUtils2.isBitSet(configBits, 1);
    }

    /**
     * Sets the IBeacon Enabled flag on the device configuration.
     *
     * When enabled, this option enables the device to update iBeacon data in its advertisements.
     *
     * @param enabled the flag indicating if iBeacon configuration is enabled.
     */
    public void setIBeaconEnabled(boolean enabled) {
        this.configBits = ByteUtils2.withBit(this.configBits, 4, enabled);
    }

    /**
     * Returns a flag that indicates if iBeacon is enabled for this device.
     * @return iBeaconEnabled
     */
    public boolean isIBeaconEnabled(){
        return ByteUtils2.isBitSet(this.configBits, 4);
    }

    /**
     * Sets the iBeacon Major value on the device configuration.
     * @param major the major value.
     */
    public void setIBeaconMajor(int major){
        this.iBeaconMajor = major;
    }

    /**
     * Sets the iBeacon Minor value on the device configuration.
     * @param minor the minor value.
     */
    public void setIBeaconMinor(int minor){
        this.iBeaconMinor = minor;
    }

    /**
     * Sets the iBeacon proximity ID value on the device configuration.
     * @param proximityUUID the proximity UUID.
     */
    public void setIBeaconProximityUuid(byte[] proximityUUID){
        this.iBeaconProximityUuid = proximityUUID;
    }

    /**
     * Sets the iBeacon RSSI reference value on the device configuration.
     * @param txPowerRef the TX power reference value.
     */
    public void setIBeaconTxPowerRef(byte txPowerRef){
        this.iBeaconTxPowerRef = txPowerRef;
    }

    /**
     * Sets the Normal Mode Advertisement rate.
     * The interval can be calculated using the getNormalModeInterval() method.
     *
     * @param rate
     *        The new normal mode advertisement rate.
     */
    public void setNormalModeRate(int rate){
        this.normalModeRate = rate;
    }

    /**
     * Sets the Normal Mode TX Power.
     *
     * @param txPower
     *        The new normal tx power percent.
     */
    public void setNormalModeTxPower(int txPower){
        this.normalModeTxPower = txPower;
    }

    /**
     * Replaces the timed access entry at the specified index, if the index is in range.
     *
     * @param timedAccess
     *      the new timed access entry.
     * @param index
     *      the index of the entry to replace.
     */
    public void setTimedAccess(DKTimedAccess timedAccess, int index){
         // An index outside the current list is silently ignored. The list size comes from the
         // supported time slots or from the JSON, and is never grown here.
         if ((index >= 0) && (index < timedAccessList.size())) {
             timedAccessList.set(index, timedAccess);
         }
    }

    /**
     * Sets the timed access enabled flag
     *
     * @param enabled
     *      true to enable timed access, else false.
     */
    public void setTimedAccessEnabled(boolean enabled){
        operationalFlags = ByteUtils2.withBit(operationalFlags, 2, enabled);
    }

    /**
     * Sets the TX power value.
     *
     * @param txPower the TX power value.
     */
    public void setTxPower(int txPower){ this.txPower = txPower; }

    /**
     * Sets the Low Power Mode Advertisement rate.
     * The interval can be calculated using the getLowPowerModeInterval() method.
     *
     * @param rate
     *        The new low power advertisement rate.
     */
    public void setLowPowerModeRate(int rate){
        this.lowPowerModeRate = rate;
    }

    /**
     * Sets the Low Power Mode TX Power.
     *
     * @param txPower
     *        The new low power tx power percent.
     */
    public void setLowPowerModeTxPower(int txPower){
        this.lowPowerModeTxPower = txPower;
    }

    /**
     * Sets the device rtc timestamp.
     *
     * @param timestamp the rtc timestamp.
     */
    public void setRtcTimestamp(Long timestamp) {
        this.rtcTimestamp = timestamp;
    }

    /**
     * Sets the module code.
     *
     * @param code
     *      The code that identifies a certain group of devices.
     */
    public void setModuleCode(String code) {
        moduleCode = code;
    }

    /**
     * Fills the device config properties from the specified session.
     */
    void setFromSession(TRBrokerSession session) {
        // check the tag reference
        TRDevice device = session.getDevice();
        if (device == null) {
            return;
        }

        // only devices without a mode code use the firmware version
        BeaconPeripheral peripheral = device.getPeripheral();
        if (peripheral == null) {
            return;
        }
        CapabilityMap capabilities = CapabilityMap.fromPeripheral(peripheral);
        // This only applies to devices whose capabilities have mode code 0. For those, firmware
        // version 5 or later means RMS and iBeacon are supported.
        if (capabilities.modeCode != 0) {
            return;
        }

        // set some known information
        ConnectionInfo sessionRecord = session.deviceSession;
        // If there is no session record, the existing flags are left unchanged.
        if (sessionRecord != null) {
            this.rmsSupported = sessionRecord.firmwareVersion >= 5;
            this.ibeaconSupported = sessionRecord.firmwareVersion >= 5;
        }
    }

    /**
     * Fills the device config properties from the specified device.
     */
    void setFromDevice(TRDevice device) {
        if (device == null) {
            return;
        }

        // set the date
        this.gpsLatitude = device.getLatitude();
        this.gpsLongitude = device.getLongitude();
        this.lastEventCounter = device.getRmsEventCounter();
        this.lastEncryptedEventData = device.getRmsEncryptedEventData();

        // reset the supported properties to false
        this.rmsSupported = false;
        this.ibeaconSupported = false;

        // get the supported method flags from the device capabilities
        BeaconPeripheral peripheral = device.getPeripheral();
        if (peripheral != null) {
            CapabilityMap caps = CapabilityMap.fromPeripheral(peripheral);
            this.timedAccessSupported = caps.timedAccessSupported;
            this.accessCodeSupported = caps.accessCodeSupported;
            this.moduleCodeSupported = caps.moduleCodeSupported;
            // Advanced beacon support requires both the burst mode capability and the extended
            // beacon capability.
            this.advancedBeaconSupported = caps.burstModeSupported && caps.extendedBeaconSupported;
            this.timeSlotsSupported = caps.timeSlotsSupported;

            // check the specific device capability flags
            this.rmsSupported = caps.rmsSupported;
            this.ibeaconSupported = caps.iBeaconSupported;

            // use version bits if mode bits are unavailable
            if (caps.modeCode == 0) {
                this.rmsSupported = firmwareVersion >= 5;
                this.ibeaconSupported = firmwareVersion >= 5;
            }
        }
    }

    /**
     * Returns a flag indicating whether timed access is ready for use.
     *
     * @return
     *      true if timed access can be used, else false.
     */
    boolean isTimedAccessReady() {
        // Timed access is ready only when timed access, access codes and module codes are all
        // supported.
        return timedAccessSupported && accessCodeSupported && moduleCodeSupported;
    }

    /**
     * Fills the device config properties from the specified session record data.
     * @param session the session record data.
     */
    void setFromSessionResponse(ConnectionInfo session) {

        this.serialNumber = session.lockSerialNumber;
        this.systemCode = session.lockSystemCode;
        this.familyCode = session.familyCode;
        this.productCode = session.productCode;
        this.batteryLevel = session.getStatusCode();
        this.batteryVoltage = session.getBatteryVoltage();

        // The byte arrays are copied, so later changes to the session record do not reach this
        // config.
        this.batteryStatus = ByteUtils2.copy(session.batteryStatusBytes);
        this.connectResponse = ByteUtils2.copy(session.keyBytes);
        this.firmwareVersion = session.firmwareVersion;

        this.brokerTime = session.brokerTime;
        this.phoneTime = session.keyTimestamp;
    }

    /**
     * Keys used for serialization to JSON.
     * @hide
     */
    private enum ConfigKey {
        serialNumber,
        systemCode,
        familyCode,
        productCode,
        batteryLevel,
        batteryVoltage,
        firmwareVersion,
        upi,
        batteryStatus,
        connectResponse,
        bluetoothMacAddress,
        txPower,
        advertisingRate,
        iBeaconProximityUuid,
        iBeaconTxPowerRef,
        iBeaconMajor,
        iBeaconMinor,
        iBeaconMacAddress,
        versions,
        brokerTime,
        phoneTime,
        configBits,
        derivedEventDataKey,
        testStampDate,
        gpsLatitude,
        gpsLongitude,
        lastEventCounter,
        lastEncryptedEventData,
        timedAccessSupported,
        operationalFlags,
        timedAccess,
        timeslotsSupported,
        moduleCodeSupported,
        moduleCode,
        accessCodeSupported,
        accessCode,
        advancedBeaconSupported,
        burstModeDuration,
        burstModeRate,
        burstModeTxPower,
        normalModeRate,
        normalModeTxPower,
        lowPowerModeRate,
        lowPowerModeTxPower,
        rmsSupported,
        ibeaconSupported
    }

    /**
     * Converts the device config data to json.
     * @hide
     */
    protected JSONObject toJsonObject() {

        // create the root of the devices collection
        JSONObject json = new JSONObject();

        // create the information array
        JsonUtils.put(json, ConfigKey.serialNumber, this.serialNumber);
        JsonUtils.put(json, ConfigKey.systemCode, this.systemCode);
        JsonUtils.put(json, ConfigKey.familyCode, this.familyCode);
        JsonUtils.put(json, ConfigKey.productCode, this.productCode);
        JsonUtils.put(json, ConfigKey.batteryLevel, this.batteryLevel);
        JsonUtils.put(json, ConfigKey.batteryVoltage, this.batteryVoltage);
        JsonUtils.put(json, ConfigKey.firmwareVersion, this.firmwareVersion);
        JsonUtils.put(json, ConfigKey.upi, this.upi);

        JsonUtils.put(json, ConfigKey.batteryStatus, HexUtils2.toHex(this.batteryStatus));
        JsonUtils.put(json, ConfigKey.connectResponse, HexUtils2.toHex(this.connectResponse));
        JsonUtils.put(json, ConfigKey.bluetoothMacAddress, HexUtils2.toHex(this.bluetoothMacAddress));
        JsonUtils.put(json, ConfigKey.txPower, this.txPower);
        JsonUtils.put(json, ConfigKey.advertisingRate, this.advertisingRate);
        JsonUtils.put(json, ConfigKey.iBeaconProximityUuid, HexUtils2.toHex(this.iBeaconProximityUuid));
        JsonUtils.put(json, ConfigKey.iBeaconTxPowerRef, this.iBeaconTxPowerRef);
        JsonUtils.put(json, ConfigKey.iBeaconMajor, this.iBeaconMajor);
        JsonUtils.put(json, ConfigKey.iBeaconMinor, this.iBeaconMinor);
        JsonUtils.put(json, ConfigKey.iBeaconMacAddress, HexUtils2.toHex(this.iBeaconMacAddress));
        JsonUtils.put(json, ConfigKey.lastEventCounter, this.lastEventCounter);
        JsonUtils.put(json, ConfigKey.lastEncryptedEventData, HexUtils2.toHex(this.lastEncryptedEventData));

        JsonUtils.put(json, ConfigKey.versions, TRComponentVersion.converter.toJsonArray(this.versions));
        JsonUtils.put(json, ConfigKey.brokerTime, this.brokerTime);
        JsonUtils.put(json, ConfigKey.phoneTime, this.phoneTime);
        JsonUtils.put(json, ConfigKey.configBits, this.configBits);
        JsonUtils.put(json, ConfigKey.derivedEventDataKey, HexUtils2.toHex(this.derivedEventDataKey));
        JsonUtils.put(json, ConfigKey.testStampDate, this.testStampDate);
        JsonUtils.put(json, ConfigKey.gpsLatitude, this.gpsLatitude);
        JsonUtils.put(json, ConfigKey.gpsLongitude, this.gpsLongitude);

        JsonUtils.put(json, ConfigKey.rmsSupported, this.rmsSupported);
        JsonUtils.put(json, ConfigKey.ibeaconSupported, this.ibeaconSupported);

        JsonUtils.put(json, ConfigKey.timedAccessSupported, this.timedAccessSupported);
        JsonUtils.put(json, ConfigKey.timeslotsSupported, this.timeSlotsSupported);
        JsonUtils.put(json, ConfigKey.operationalFlags, this.operationalFlags);

        // Each entry is written in list order. fillFromJson rebuilds the list from this array in
        // the same order, so slot indices are preserved.
        JSONArray timedAccessListJson = new JSONArray();
        for (DKTimedAccess ta : timedAccessList){
            timedAccessListJson.put(ta.toJsonObject());
        }
        JsonUtils.put(json, ConfigKey.timedAccess, timedAccessListJson);

        JsonUtils.put(json, ConfigKey.moduleCodeSupported, this.moduleCodeSupported);
        JsonUtils.put(json, ConfigKey.moduleCode, this.moduleCode);
        JsonUtils.put(json, ConfigKey.accessCodeSupported, this.accessCodeSupported);
        JsonUtils.put(json, ConfigKey.accessCode, this.accessCode);

        JsonUtils.put(json, ConfigKey.advancedBeaconSupported, this.advancedBeaconSupported);
        JsonUtils.put(json, ConfigKey.burstModeDuration, this.burstModeDuration);
        JsonUtils.put(json, ConfigKey.burstModeRate, this.burstModeRate);
        JsonUtils.put(json, ConfigKey.burstModeTxPower, this.burstModeTxPower);
        JsonUtils.put(json, ConfigKey.normalModeRate, this.normalModeRate);
        JsonUtils.put(json, ConfigKey.normalModeTxPower, this.normalModeTxPower);
        JsonUtils.put(json, ConfigKey.lowPowerModeRate, this.lowPowerModeRate);
        JsonUtils.put(json, ConfigKey.lowPowerModeTxPower, this.lowPowerModeTxPower);

        return json;
    }

    /**
     * Returns a string containing the device details.
     */
    @Override
    public String toString() {
        // Any exception while formatting falls back to the default Object string, so toString
        // never throws.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("\nSerial Number: " + this.serialNumber);
            sb.append("\nSystem Code: " + String.format(Locale.US, "%08X", this.systemCode));
            sb.append("\nTX Power: " + this.txPower);
            sb.append("\nBeacon Rate: " + this.getAdvertisingRatePerSecond() + " (" + advertisingRate + ")");
            sb.append("\nConfig Bits: " + HexUtils2.formatBits(configBits));
            sb.append("\nUPI: " + upi);
            sb.append("\nRMS Event Enabled: " + this.isRmsEventEnabled());
            sb.append("\nRMS Encryption Enabled: " + this.isRmsEncryptionEnabled());
            sb.append("\niBeacon Enabled: " + this.isIBeaconEnabled());
            sb.append("\niBeacon UUID: " + HexUtils2.toHex(this.iBeaconProximityUuid));
            sb.append("\niBeacon Power Ref: " + this.iBeaconTxPowerRef);
            sb.append("\niBeacon Major: " + this.iBeaconMajor);
            sb.append("\niBeacon Minor: " + this.iBeaconMinor);
            for (TRComponentVersion version : this.versions) {
                sb.append("\nVersion(" + version.getComponentIndex() + "): " + version.getFormattedVersion());
            }
            sb.append("\nTest Stamp: " + DateHelper.formatTimestamp(this.testStampDate));
            sb.append("\nModule Code: " + this.moduleCode);
            sb.append("\nAccess Code Required: " + this.isAccessCodeRequired());
            sb.append("\nAccess Code: " + this.accessCode);
            sb.append("\nTimed Access Enabled: " + this.isTimedAccessEnabled());
            for (int i = 0; i < this.timedAccessList.size(); i++){
                sb.append("\nTA(" + i + ") = " + this.timedAccessList.get(i).toString());
            }
            sb.append("\nBurst Duration: " + this.burstModeDuration);
            // This uses integer math, rate * 625 / 1000, so the printed value is truncated, unlike
            // the float interval getters. For example, 33 prints as 20, not 20.625.
            sb.append("\nBurst Rate: " + (this.burstModeRate * 625 / 1000));
            sb.append("\nBurst TX: " + this.burstModeTxPower);
            sb.append("\nNormal Rate: " + (this.normalModeRate * 625 / 1000));
            sb.append("\nNormal TX: " + this.normalModeTxPower);
            sb.append("\nLow Power Rate: " + (this.lowPowerModeRate * 625 / 1000));
            sb.append("\nLow Power TX: " + this.lowPowerModeTxPower);
            return sb.toString();
        } catch (Exception e) {
            return super.toString();
        }
    }

    /**
     * Returns zero.
     * @return zero
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This rebuilds the instance through the Parcel constructor, which reads the single JSON
     * string written by writeToParcel.
     */
    public static final Parcelable.Creator<TRBrokerConfig> CREATOR = new Parcelable.Creator<TRBrokerConfig>() {
        @Override
        public TRBrokerConfig createFromParcel(Parcel in) {
            return new TRBrokerConfig(in);
        }

        @Override
        public TRBrokerConfig[] newArray(int size) {
            return new TRBrokerConfig[size];
        }
    };

    /**
     * Called when the device config is being written to an android parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The whole config goes into the parcel as one string. Any field left out of toJsonObject
        // is lost across the parcel.
        JSONObject json = this.toJsonObject();
        String jsonString = json.toString();
        parcel.writeString(jsonString);
    }
}
