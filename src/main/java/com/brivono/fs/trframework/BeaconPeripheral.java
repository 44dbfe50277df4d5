package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Peripheral whose advertised name carries source id, system code and encoded header, and whose
 * manufacturer data carries a message type and TLV records; everything derived is reset on each
 * manufacturer-data parse.
 */
class BeaconPeripheral extends UUPeripheral {

    /* Raw values from parsing advertisement data */
    private long sourceId;
    private long systemCode;
    private int flags;
    private int batteryLevel;
    private int messageType;

    /* String versions */
    private String advertString;
    String encodedData;

    private ArrayList<TlvRecord> records;

    int formatVersion;
    int hardwareRevision;
    int firmwareMajor;
    int featureFlags;

    BeaconPeripheral() {}

    BeaconPeripheral(BluetoothDevice device, int rssi, byte[] advertData) {
        super(device, rssi, advertData);
    }

    /**
     * Later valid status records overwrite earlier ones, so the last valid status record in the
     * list wins; invalid records are skipped.
     */
    private void applyRecords() {
        if (records == null) {
            return;
        }

        for(TlvRecord r : records)
        {
            if (r.valid) {
                if (r instanceof TlvStatusRecord) {
                    TlvStatusRecord sr = (TlvStatusRecord) r;
                    sourceId = sr.sourceId;
                    flags = sr.flags;
                    batteryLevel = sr.batteryLevel;
                }
            }
        }
    }

    /**
     * Returns the first payload record's bytes, or null when there are no records or none is a
     * payload record; validity is not checked here.
     */
    byte[] getPayload() {
        if (records == null) {
            return null;
        }

        for(TlvRecord r : records)
        {
            if (r instanceof TlvPayloadRecord) {
                TlvPayloadRecord pr = (TlvPayloadRecord)r;
                return pr.payload;
            }
        }

        return null;
    }

    /**
     * Returns the first index record's value, or null when there is none; validity is not checked
     * here.
     */
    Integer getRecordIndex() {
        if (records == null) {
            return null;
        }

        for(TlvRecord r : records)
        {
            if (r instanceof TlvIndexRecord) {
                TlvIndexRecord ir = (TlvIndexRecord)r;
                return ir.index;
            }
        }

        return null;
    }

    /**
     * Decodes the beacon header data as B64 bytes.
     */
    private void decodeHeader() {
        // Cleared first so a failed or short decode leaves zeros rather than values from a
        // previous header.
        formatVersion = 0;
        hardwareRevision = 0;
        firmwareMajor = 0;
        featureFlags = 0;

        try {
            byte[] decodedData = Base64.decode(encodedData, Base64.DEFAULT);
            if (decodedData != null) {
                // parseVersionBytes reads up to byte index 4; six bytes are required before any
                // parsing.
                if (decodedData.length >= 6) {
                    formatVersion = ByteUtils2.readLowNibble(decodedData, 0);
                    // Only format version 0 has a known layout; other versions leave the remaining
                    // fields at zero.
                    if (formatVersion == 0) {
                        parseVersionBytes(decodedData);
                    }
                }
            }
        }
        catch(Exception ignored) {}
    }

    /**
     * Parses version data from bytes.
     *
     * @param data The bytes to parse.
     */
    private void parseVersionBytes(byte[] data) {
        // Fields straddle byte boundaries: each value joins the high nibble of one byte with the
        // low nibble of the next, so bytes 0 to 4 yield four values from nibbles offset by half a
        // byte.
        byte h11 = ByteUtils2.readHighNibble(data, 0);
        byte l12 = ByteUtils2.readLowNibble(data, 1);
        byte h12 = ByteUtils2.readHighNibble(data, 1);
        byte l13 = ByteUtils2.readLowNibble(data, 2);

        int hwMajor = ByteUtils2.combineNibbles(h11, l12);
        int hwMinor = ByteUtils2.combineNibbles(h12, l13);

        byte[] ver = new byte[2];
        ByteUtils2.writeUInt8(ver, 0, hwMajor);
        ByteUtils2.writeUInt8(ver, 1, hwMinor);
        // hwMajor and hwMinor are packed into two bytes and read back as one 16-bit value, so both
        // must fit in a byte each.
        hardwareRevision = ByteUtils2.readUInt16(1, ver, 0);

        byte h21 = ByteUtils2.readHighNibble(data, 2);
        byte l21 = ByteUtils2.readLowNibble(data, 3);
        firmwareMajor = ByteUtils2.combineNibbles(h21, l21);

        byte h22 = ByteUtils2.readHighNibble(data, 3);
        byte l22 = ByteUtils2.readLowNibble(data, 4);
        featureFlags = ByteUtils2.combineNibbles(h22, l22);
    }

    final int getBatteryLevel() { return batteryLevel; }
    final int getMessageType() { return messageType; }
    final long getSourceId() { return sourceId; }
    final int getFlags() {
        return flags;
    }

    final long getSystemCode() { return systemCode; }

    /**
     * Obtains the beacon encoded (B64) data for the beacon.
     *
     * @return The encoded data.
     */
    public String getEncodedData() {return encodedData; }

    /**
     * Obtains the advertisement string for the beacon.
     *
     * @return The advertisement string.
     */
    public String getAdvertString() {return advertString; }

    /**
     * Checks the beacon properties to see if it supports Mode Six commands.
     *
     * @return True if the beacon supports Mode Six.
     */
    boolean supportsModeSix() {
        // The 0x40 flag overrides the mode bits, and Mode Six is then the only mode reported as
        // supported.
        if (hasExtendedFlag()) {
            return true;
        }
        else
        {
            BeaconMode mode = currentMode();
            if (mode == BeaconMode.ModeSixOnly) {
                return true;
            }

            return false;
        }
    }

    /**
     * Checks the beacon properties to see if it supports Mode Six commands.
     *
     * @return True if the beacon supports Command Six.
     */
    boolean supportsSix() {
        if (hasExtendedFlag()) {
            return true;
        }
        else
        {
            BeaconMode mode = currentMode();
            switch(mode) {
                case ModeSixOnly:
                    return true;
                case ModeSixAndSeven:
                    return true;
                case ModeSixSevenAndEight:
                    return true;
            }

            return false;
        }
    }

    /**
     * Checks whether the beacon advertises the A7FE service.
     *
     * @return True if the service is present.
     */
    boolean isSigned() {
        return hasSignature();
    }
    /**
     * Arguments are masks, not bit positions, so 1, 2, 4, 8 and 16 test the five low bits of
     * featureFlags.
     */
    boolean hasFeature1() { return ByteUtils2.isBitSet(featureFlags, 1); }
    boolean hasFeature2() { return ByteUtils2.isBitSet(featureFlags, 2); }
    boolean hasFeature4() { return ByteUtils2.isBitSet(featureFlags, 4); }
    boolean hasFeature8() { return ByteUtils2.isBitSet(featureFlags, 8); }
    boolean hasFeature16() { return ByteUtils2.isBitSet(featureFlags, 16); }
    boolean hasFlag1() { return hasFlagBit(1); }
    boolean hasFlag2() { return hasFlagBit(2); }
    boolean hasFlag4() { return hasFlagBit(4); }
    boolean hasFlag128() { return hasFlagBit(128); }

    /**
     * Checks the beacon properties to see if it supports Mode Seven commands.
     *
     * @return True if the beacon supports Command Seven.
     */
    boolean supportsSeven() {
        // With the 0x40 flag set, Seven and Eight are never supported regardless of the mode bits.
        if (hasExtendedFlag()) {
            return false;
        }
        else
        {
            BeaconMode mode = currentMode();
            switch(mode) {
                case ModeSixAndSeven:
                    return true;
                case ModeSixSevenAndEight:
                    return true;
            }

            return false;
        }
    }

    /**
     * Checks the beacon properties to see if it supports Mode Eight commands.
     *
     * @return True if the beacon supports Command Eight.
     */
    boolean isEightCapable() {
        return supportsEight();
    }

    /**
     * Checks the beacon properties to see if it supports Mode Eight commands.
     *
     * @return True if the beacon supports Command Eight.
     */
    boolean supportsEight() {
        if (hasExtendedFlag()) {
            return false;
        }
        else
        {
            BeaconMode mode = currentMode();
            switch(mode) {
                case ModeSixSevenAndEight:
                    return true;
                case ModeEightOnly:
                    return true;
            }

            return false;
        }
    }

    private boolean hasSignature() {
        return hasServiceUuid("A7FE");
    }

    /**
     * Checks the beacon flags to see if an extended flag count is set.
     *
     * @return True if the beacon has extended flags.
     */
    private boolean hasExtendedFlag() {
        return hasFlagBit(0x40);
    }

    /**
     * Obtains the current mode for a beacon.
     *
     * @return The current mode.
     */
    private BeaconMode currentMode()
    {
        // Mode occupies bits 4 and 5 of flags; for example flags 0x20 gives (0x20 & 0x30) >> 4 =
        // 2, ModeSixSevenAndEight. Every value 0 to 3 maps to a mode, so the fallback is only a
        // guard.
        int mode = (flags & 0x30) >> 4;
        BeaconMode b = BeaconMode.fromValue(mode & 0x03);
        return b != null ? b : BeaconMode.ModeSixOnly;
    }

    @Override
    protected void parseManufacturerData(byte[] data) {
        // -1 marks each value as unknown; hasIdentity relies on sourceId and systemCode staying -1
        // until parsed.
        this.sourceId = -1;
        this.systemCode = -1;
        this.flags = -1;
        this.batteryLevel = -1;
        this.messageType = -1;
        this.records = null;

        // Reset all values
        advertString = null;
        encodedData = null;

        // Data is only interpreted for beacons advertising the A7FE service; others keep the -1
        // values.
        if (!hasSignature()) {
            return;
        }

        if (data.length < 2) {
            return;
        }

        // The first two bytes are the message type; TLV records start at offset 2.
        messageType = ByteUtils2.readUInt16(0, data, 0);
        records = TlvParser.parse(data, 2);
        applyRecords();
    }

    /**
     * Helper method for interpreting beacon flag bits.
     */
    private boolean hasFlagBit(int bitMask) {
        return ByteUtils2.isBitSet(flags, bitMask);
    }

    @Override
    protected void parseAdvertisement() {
        super.parseAdvertisement();

        // Runs after the base parse, so name-derived identity is applied after manufacturer data;
        // a positive sourceId from a status record is kept.
        parseIdentity();
    }

    void setSystemCode(long value) {
        systemCode = value;
    }

    boolean hasIdentity() {
        return ((sourceId != -1) && (systemCode != -1));
    }

    /**
     * Parses the dot separated peripheral name into source id, system code and encoded data.
     */
    private void parseIdentity() {
        try {
            advertString = getName();
            if ((advertString != null) && (advertString.length() > 0)) {
                // Expected name form is "sourceId.systemCodeHex[.encodedData]"; fewer than two parts
                // leaves identity unset.
                String[] parts = advertString.split("\\.");
                if (parts.length >= 2) {
                    if (sourceId <= 0) {
                        sourceId = StringUtil.parseLong(parts[0], 10, 0L);
                    }

                    byte[] systemCodeBytes = HexUtils2.fromHex(parts[1]);
                    if ((systemCodeBytes != null) && (systemCodeBytes.length >= 4)) {
                        // Only the first four decoded bytes form the system code; shorter hex leaves
                        // it at its prior value.
                        systemCode = ByteUtils2.readUInt32(1, systemCodeBytes, 0);
                    }

                    if (parts.length >= 3) {
                        // Store off and decode.
                        encodedData = parts[2];
                        decodeHeader();
                    }
                }
            }

        }
        catch (Exception ignored) {}
    }

    /**
     * Obtains a string representation of the peripheral.
     *
     * @return The string.
     */
    @Override
    public String toString() {
        try {
            return String.format(Locale.US, "%s, %s, %d, %s, %d, %x", getAddress(), getName(), getRssi(), HexUtils2.toHex(getAdvertisementBytes()), sourceId, systemCode);
        }
        catch(Exception ex) {
            return super.toString();
        }
    }

    /**
     * Modes
     */
    enum BeaconMode
    {
        ModeSixOnly(0),
        ModeSixAndSeven(1),
        ModeSixSevenAndEight(2),
        ModeEightOnly(3);

        private int value;

        BeaconMode(int value) {
            this.value = value;
        }

        int getValue() {
            return this.value;
        }

        /**
         * Returns null for values outside 0 to 3.
         */
        static BeaconMode fromValue(int value) {
            for(BeaconMode m : BeaconMode.values()) {
                if (m.getValue() == value) {
                    return m;
                }
            }

            return null;
        }
    }
}
