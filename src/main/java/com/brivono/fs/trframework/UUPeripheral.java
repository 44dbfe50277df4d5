package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A BLE peripheral seen in a scan: its device, signal strength and advertisement. The advertisement
 * (AD structures: length, type, data) gives the local name and 16-bit service UUIDs; manufacturer
 * data is handed to parseManufacturerData after those are known.
 */
class UUPeripheral {
    private static final int AD_UUID16_PARTIAL = 0x02, AD_UUID16_COMPLETE = 0x03;
    private static final int AD_NAME_SHORT = 0x08, AD_NAME_COMPLETE = 0x09, AD_MANUFACTURER = 0xFF;

    private BluetoothDevice device;
    private String address;
    private int rssi;
    private byte[] advertisementBytes;
    private String name;
    private final ArrayList<String> serviceUuids = new ArrayList<>();

    UUPeripheral() { }

    UUPeripheral(BluetoothDevice device, int rssi, byte[] advertisementBytes) {
        this.device = device;
        this.address = device != null ? device.getAddress() : null;
        this.rssi = rssi;
        this.advertisementBytes = advertisementBytes;
        parseAdvertisement();
    }

    BluetoothDevice getDevice() { return device; }
    int getRssi() { return rssi; }
    String getName() { return name; }
    String getAddress() { return address; }
    /** The peripheral's identity across scans: its address. */
    String getIdentifier() { return address; }
    byte[] getAdvertisementBytes() { return advertisementBytes; }

    /** Whether the advertisement lists the 16-bit service UUID, given as 4 hex digits. */
    boolean hasServiceUuid(String uuid) {
        return serviceUuids.contains(uuid.toUpperCase(Locale.US));
    }

    protected void parseAdvertisement() {
        name = null;
        serviceUuids.clear();
        ArrayList<byte[]> manufacturerData = new ArrayList<>();
        byte[] data = advertisementBytes;
        for (int i = 0; data != null && i + 1 < data.length; ) {
            int length = ByteUtils2.readUInt8(data, i);
            if (length == 0 || i + 1 + length > data.length) break;
            int type = ByteUtils2.readUInt8(data, i + 1);
            byte[] value = ByteUtils2.subArray(data, i + 2, length - 1);
            if (type == AD_NAME_SHORT || type == AD_NAME_COMPLETE) {
                name = new String(value, java.nio.charset.StandardCharsets.UTF_8);
            } else if (type == AD_UUID16_PARTIAL || type == AD_UUID16_COMPLETE) {
                for (int u = 0; u + 1 < value.length; u += 2) serviceUuids.add(HexUtils2.toHex(ByteUtils2.readUInt16(0, value, u), 4));
            } else if (type == AD_MANUFACTURER) {
                manufacturerData.add(value);
            }
            i += 1 + length;
        }
        for (byte[] m : manufacturerData) parseManufacturerData(m);
    }

    /** Manufacturer-specific data of the advertisement (from the company id on); subclasses read it. */
    protected void parseManufacturerData(byte[] data) { }

    /** Address, RSSI and the raw advertisement; fillFromJson parses the advertisement again. */
    JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "address", address);
        JsonUtils.put(json, "rssi", rssi);
        JsonUtils.put(json, "advertisement", HexUtils2.toHex(advertisementBytes));
        return json;
    }

    void fillFromJson(JSONObject json) {
        address = JsonUtils.getString(json, "address");
        rssi = JsonUtils.getInt(json, "rssi");
        advertisementBytes = HexUtils2.fromHex(JsonUtils.getString(json, "advertisement"));
        parseAdvertisement();
    }
}
