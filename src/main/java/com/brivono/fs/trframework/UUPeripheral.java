/*
 * Parses a scanned advertisement into a name and 16-bit service UUIDs, then drives a GATT
 * connection to the lock service as a chain of single steps. Each step stores its GattResult in
 * step. The request then either fails at once or ends when the matching BluetoothGattCallback
 * method, posted to the main-thread handler, calls finish. A caller must wait for one step's
 * result before starting the next, because a new step overwrites the stored callback. Writes feed
 * the outgoing queue one packet per write acknowledgement, and a disconnect drops any pending step
 * and queue.
 */
package com.brivono.fs.trframework;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A BLE peripheral seen in a scan: its device, signal strength and advertisement. The advertisement
 * (AD structures: length, type, data) gives the local name and 16-bit service UUIDs; manufacturer
 * data is handed to parseManufacturerData after those are known.
 * <p>
 * Connected, it is the GATT link to a lock (LockProtocol's service): one step at a time (connect,
 * discover, enable notifications, MTU, write packets), every GATT event handled on the main thread.
 */
class UUPeripheral {
    /**
     * AD types of the Bluetooth advertising data format that this parser reads; other types are
     * skipped by their length.
     */
    private static final int AD_UUID16_PARTIAL = 0x02, AD_UUID16_COMPLETE = 0x03;
    private static final int AD_NAME_SHORT = 0x08, AD_NAME_COMPLETE = 0x09, AD_MANUFACTURER = 0xFF;

    private BluetoothDevice device;
    private String address;
    private int rssi;
    private byte[] advertisementBytes;
    private String name;
    private final ArrayList<String> serviceUuids = new ArrayList<>();

    /** The end of one GATT step; error is null on success. */
    interface GattResult {
        void onComplete(ConnectionError error);
    }

    /** Hears each packet the peripheral notifies. */
    interface PacketListener {
        void onPacket(byte[] packet);
    }

    private BluetoothGatt gatt;
    private PeripheralListener connectionListener;
    private PacketListener packetListener;
    /**
     * GattResult of the one step in flight, or null; finish clears it before calling it.
     */
    private GattResult step;
    /**
     * Packets still to send for the current write call, front first.
     */
    private final ArrayList<byte[]> outgoing = new ArrayList<>();
    /**
     * 23 bytes is the default ATT MTU of a new link; only a successful onMtuChanged replaces it.
     */
    private int mtu = 23;
    /**
     * True between the connected and disconnected callbacks; disconnect uses it to choose between
     * a graceful disconnect and an immediate close.
     */
    private boolean linkUp;
    /**
     * Created by connect before connectGatt, because every callback posts its work onto it to run
     * on the main thread.
     */
    private Handler handler;

    /**
     * Leaves every field empty; fillFromJson can then set the address, RSSI and advertisement.
     */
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
        // The query is upper-cased with Locale.US, so the result does not depend on the device
        // language, then looked up among the UUIDs that parseAdvertisement collected.
        return serviceUuids.contains(uuid.toUpperCase(Locale.US));
    }

    protected void parseAdvertisement() {
        // Earlier results are cleared first, because fillFromJson runs this again on an object
        // that may already hold them.
        name = null;
        serviceUuids.clear();
        ArrayList<byte[]> manufacturerData = new ArrayList<>();
        byte[] data = advertisementBytes;
        // Each AD structure is a length byte that counts the type byte and the data, followed by
        // the type and the data; i + 1 < length keeps both the length and type bytes inside the
        // array.
        for (int i = 0; data != null && i + 1 < data.length; ) {
            int length = ByteUtils2.readUInt8(data, i);
            // A zero length or a structure running past the array ends the parse, and whatever was
            // read so far is kept.
            if (length == 0 || i + 1 + length > data.length) break;
            int type = ByteUtils2.readUInt8(data, i + 1);
            // E.g. bytes 03 03 CD AB give length 3, type 0x03 and the two value bytes CD AB; i
            // then moves on by 4.
            byte[] value = ByteUtils2.subArray(data, i + 2, length - 1);
            if (type == AD_NAME_SHORT || type == AD_NAME_COMPLETE) {
                // When both name types occur, the later structure wins.
                name = new String(value, java.nio.charset.StandardCharsets.UTF_8);
            } else if (type == AD_UUID16_PARTIAL || type == AD_UUID16_COMPLETE) {
                // Two bytes per UUID, read little-endian, so CD AB becomes 0xABCD as four hex
                // digits; an odd trailing byte is ignored.
                for (int u = 0; u + 1 < value.length; u += 2) serviceUuids.add(HexUtils2.toHex(ByteUtils2.readUInt16(0, value, u), 4));
            } else if (type == AD_MANUFACTURER) {
                manufacturerData.add(value);
            }
            i += 1 + length;
        }
        // Manufacturer data is handled after the loop, so a subclass can already consult getName
        // and hasServiceUuid.
        for (byte[] m : manufacturerData) parseManufacturerData(m);
    }

    /** Manufacturer-specific data of the advertisement (from the company id on); subclasses read it. */
    protected void parseManufacturerData(byte[] data) { }

    /** Opens the GATT link; the listener hears it come up and go down. */
    void connect(Context context, PeripheralListener listener) {
        handler = new Handler(Looper.getMainLooper());
        connectionListener = listener;
        if (device == null && address != null) {
            // A peripheral rebuilt from JSON (a device that came through a Parcel) has its address only.
            android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager != null && manager.getAdapter() != null) device = manager.getAdapter().getRemoteDevice(address);
        }
        // Without a device no GATT callback would ever come, so the failure is reported through
        // the listener at once.
        if (device == null) {
            listener.onDisconnected(this, new ConnectionError(BluetoothGatt.GATT_FAILURE, "no Bluetooth device"));
            return;
        }
        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on dual-mode
        // devices; keeping the returned gatt lets disconnect cancel an attempt that is not up yet.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    /** Closes the link; the listener hears onDisconnected (at once when the link is not up, a pending connect is cancelled). */
    void disconnect() {
        BluetoothGatt g = gatt;
        // With the link up, only disconnect is called here; close and the listener call follow in
        // onConnectionStateChange.
        if (g != null && linkUp) {
            g.disconnect();
            return;
        }
        // Before the link is up, no disconnected callback is waited for: the gatt is closed here
        // and the listener, if any, hears a null error at once.
        if (g != null) {
            g.close();
            gatt = null;
        }
        if (connectionListener != null) connectionListener.onDisconnected(this, null);
    }

    int getMtu() { return mtu; }

    /** Finds the lock service, then subscribes to its notify characteristic. */
    void discoverServices(GattResult done) {
        // A refused request ends the step at once; otherwise onServicesDiscovered finishes it.
        start(done, gatt != null && gatt.discoverServices(), "discoverServices");
    }

    void enableNotifications(PacketListener listener, GattResult done) {
        // Set before the descriptor write, so notifications that arrive right after it are heard.
        packetListener = listener;
        // The lookup needs discovery to be done first; a missing characteristic or descriptor
        // fails the step at once.
        BluetoothGattCharacteristic characteristic = characteristic(LockProtocol.NOTIFY_CHARACTERISTIC);
        BluetoothGattDescriptor config = characteristic != null ? characteristic.getDescriptor(LockProtocol.CLIENT_CONFIG) : null;
        // The && chain stops at the first refusal, so the descriptor is written only after
        // notifications are switched on locally; onDescriptorWrite then ends the step.
        boolean started = config != null && gatt.setCharacteristicNotification(characteristic, true)
                && config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && gatt.writeDescriptor(config);
        start(done, started, "enableNotifications");
    }

    void requestMtu(int size, GattResult done) {
        // onMtuChanged ends the step with no error whatever its status; only a successful exchange
        // updates mtu.
        start(done, gatt != null && gatt.requestMtu(size), "requestMtu");
    }

    /** Asks for a connection priority (ConnectionMode's values are BluetoothGatt's); false when the link refuses. */
    boolean requestConnectionPriority(int priority) {
        return gatt != null && gatt.requestConnectionPriority(priority);
    }

    /** Writes the packets one after the other. */
    void write(java.util.List<byte[]> packets, GattResult done) {
        // Replaces any packets left over from an earlier write.
        outgoing.clear();
        outgoing.addAll(packets);
        step = done;
        // An empty list completes at once with a null error.
        writeNext();
    }

    private void writeNext() {
        if (outgoing.isEmpty()) {
            finish(null);
            return;
        }
        BluetoothGattCharacteristic characteristic = characteristic(LockProtocol.WRITE_CHARACTERISTIC);
        // remove(0) takes the front packet, so packets go out in list order; onCharacteristicWrite
        // sends the next one after this one is acknowledged.
        boolean started = characteristic != null && characteristic.setValue(outgoing.remove(0)) && gatt.writeCharacteristic(characteristic);
        // A packet that cannot be queued ends the whole write with an error.
        if (!started) finish(new ConnectionError(BluetoothGatt.GATT_FAILURE, "write"));
    }

    private BluetoothGattCharacteristic characteristic(java.util.UUID uuid) {
        // Null when there is no gatt or discovery has not found the lock service.
        BluetoothGattService service = gatt != null ? gatt.getService(LockProtocol.SERVICE) : null;
        return service != null ? service.getCharacteristic(uuid) : null;
    }

    private void start(GattResult done, boolean started, String what) {
        // step is stored before the check, so finish can deliver the failure to done.
        step = done;
        if (!started) finish(new ConnectionError(BluetoothGatt.GATT_FAILURE, what));
    }

    private void finish(ConnectionError error) {
        GattResult done = step;
        // Cleared before done is called, so done can start the next step and store its own
        // callback without it being wiped.
        step = null;
        if (done != null) done.onComplete(error);
    }

    private static ConnectionError errorOf(int status, String what) {
        // GATT_SUCCESS maps to null; every other status maps to an error that carries it.
        return status == BluetoothGatt.GATT_SUCCESS ? null : new ConnectionError(status, what);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt = g;
                    linkUp = true;
                    if (connectionListener != null) connectionListener.onConnected(UUPeripheral.this);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    linkUp = false;
                    // The closed gatt is cleared from the field only if it is still the current
                    // one.
                    g.close();
                    if (gatt == g) gatt = null;
                    // A step in flight is dropped without its GattResult being called;
                    // onDisconnected stands for its end.
                    step = null;
                    outgoing.clear();
                    if (connectionListener != null) connectionListener.onDisconnected(UUPeripheral.this, errorOf(status, "disconnect"));
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Success alone is not enough: a discovery that lacks the lock service fails the step
            // with GATT_FAILURE.
            handler.post(() -> finish(status == BluetoothGatt.GATT_SUCCESS && g.getService(LockProtocol.SERVICE) == null
                    ? new ConnectionError(BluetoothGatt.GATT_FAILURE, "lock service not found") : errorOf(status, "discoverServices")));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> finish(errorOf(status, "enableNotifications")));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu;
                finish(null);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                // Each acknowledged packet triggers the next one; a failed status ends the write
                // with that status.
                if (status == BluetoothGatt.GATT_SUCCESS) writeNext();
                else finish(new ConnectionError(status, "write"));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The bytes are copied before posting, so the listener gets this notification's bytes
            // even if the array is reused afterwards.
            byte[] packet = value.clone();
            handler.post(() -> {
                if (packetListener != null) packetListener.onPacket(packet);
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // From Android 13 the call with the value is made as well.
            if (Build.VERSION.SDK_INT < 33) onCharacteristicChanged(g, characteristic, characteristic.getValue());
        }
    };

    /** Address, RSSI and the raw advertisement; fillFromJson parses the advertisement again. */
    JSONObject toJsonObject() {
        // The device object is not stored; connect rebuilds it from the address.
        JSONObject json = new JSONObject();
        JsonUtils.put(json, "address", address);
        JsonUtils.put(json, "rssi", rssi);
        JsonUtils.put(json, "advertisement", HexUtils2.toHex(advertisementBytes));
        return json;
    }

    void fillFromJson(JSONObject json) {
        address = JsonUtils.getString(json, "address");
        rssi = JsonUtils.getInt(json, "rssi");
        // The advertisement is parsed again to rebuild the name and UUIDs; the device is not set
        // here.
        advertisementBytes = HexUtils2.fromHex(JsonUtils.getString(json, "advertisement"));
        parseAdvertisement();
    }
}
