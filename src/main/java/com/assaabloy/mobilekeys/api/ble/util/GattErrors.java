/*
 * Static helpers that turn Android Bluetooth integers into short names for logs. Each maps known
 * values to fixed text and otherwise embeds the number in decimal, so no input throws or returns
 * null.
 */
package com.assaabloy.mobilekeys.api.ble.util;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/** Readable names of GATT status codes, connection states and priorities, for logs. */
public final class GattErrors {
    /**
     * Private constructor: the class only offers static methods and is never instantiated.
     */
    private GattErrors() {
    }

    public static String gattStatusToMessage(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return "GATT_REQUEST_NOT_SUPPORTED";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return "GATT_INVALID_OFFSET";
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return "GATT_INVALID_ATTRIBUTE_LENGTH";
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return "GATT_CONNECTION_CONGESTED";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                // An unmatched status n comes out as GATT_ERROR(n), with n in decimal.
                return "GATT_ERROR(" + status + ")";
        }
    }

    /**
     * Matches raw status numbers rather than Android constants. The fallback prints in decimal, so
     * an unlisted 0x22 shows as "STATUS(34)".
     */
    public static String gattConnectionStatusToMessage(int status) {
        switch (status) {
            case 0x00:
                return "SUCCESS";
            case 0x08:
                return "CONNECTION_TIMEOUT";
            case 0x13:
                return "REMOTE_USER_TERMINATED";
            case 0x16:
                return "LOCAL_HOST_TERMINATED";
            case 0x3E:
                return "FAILED_TO_ESTABLISH";
            case 0x85:
                return "GATT_ERROR";
            default:
                return "STATUS(" + status + ")";
        }
    }

    /**
     * Maps the four BluetoothProfile connection states; any other value prints as STATE(n).
     */
    public static String connectionStateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "DISCONNECTING";
            default:
                return "STATE(" + state + ")";
        }
    }

    /**
     * Same pattern for BluetoothGatt connection priorities; an unknown priority stays readable as
     * PRIORITY(n).
     */
    public static String connectionPriorityToString(int priority) {
        switch (priority) {
            case BluetoothGatt.CONNECTION_PRIORITY_BALANCED:
                return "BALANCED";
            case BluetoothGatt.CONNECTION_PRIORITY_HIGH:
                return "HIGH";
            case BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER:
                return "LOW_POWER";
            default:
                return "PRIORITY(" + priority + ")";
        }
    }
}
