/*
 * Each mode carries two role flags, which the permission check reads to decide which role
 * permissions are needed.
 */
package com.assaabloy.mobilekeys.api.ble;

/** Which BLE roles the phone takes. */
public enum BluetoothMode {
    CENTRAL(true, false),
    PERIPHERAL(false, true),
    DUAL(true, true);

    public final boolean central;
    public final boolean peripheral;

    BluetoothMode(boolean central, boolean peripheral) {
        this.central = central;
        this.peripheral = peripheral;
    }
}
