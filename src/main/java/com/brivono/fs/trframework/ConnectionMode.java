/*
 * Lists the connection priorities a session may request and maps a stored integer back to one.
 */
package com.brivono.fs.trframework;

/** The BLE connection priority a session asks for; the values are android.bluetooth.BluetoothGatt's. */
public enum ConnectionMode {
    Balanced(0),
    HighPriority(1),
    LowPower(2);

    final int value;

    ConnectionMode(int value) {
        this.value = value;
    }

    /** The mode with this value, or null. */
    static ConnectionMode fromValue(Integer value) {
        // The null check comes first because m.value == value unboxes the Integer; 2 gives
        // LowPower, while 5 or null gives null.
        if (value != null) for (ConnectionMode m : values()) if (m.value == value) return m;
        return null;
    }
}
