/*
 * GATT client callback that turns a failed status on characteristic reads and writes, descriptor
 * reads and writes, MTU changes and service discovery into a GattException. Each of those
 * callbacks passes its own operation label to checkGattStatus, which returns quietly on success.
 * Connection state changes, RSSI reads and reliable-write completion only do trace-level work and
 * never throw, and characteristic change notifications are ignored. Because the exception is
 * thrown inside the callback, it travels up to whatever code invokes these methods.
 */
package app.reflect;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GATT callback that fails with a {@link GattException} on any unsuccessful status.
 */
public class ConnectOptions extends BluetoothGattCallback {

    private static final Logger LOG = LoggerFactory.getLogger(ConnectOptions.class);

    /**
     * Any status other than BluetoothGatt.GATT_SUCCESS (0) throws. The message is assembled from
     * runtime-built text fragments, the caller's label, the numeric status and the library's text
     * for that status. For example, status 133 puts "133" and GattErrors' text for 133 into the
     * message. The exception's second argument is always false.
     */
    private void checkGattStatus(int status, String message) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            if (LOG.isErrorEnabled()) {
                Integer.valueOf(status);
                GattErrors.gattStatusToMessage(status);
            }
            String errorMessage = StringDecoder.decodeWithTwoKeys("",
                    (char) (FirstKeySource.getKey() ^ 0xaa9955e0),
                    (char) (SecondKeySource.getKey() ^ 0x980404c0)) + message
                    + StringDecoder.decodeWithTwoKeys("",
                    (char) (SecondKeySource.getKey() ^ 0x98040458),
                    (char) (ThirdKeySource.getKey() ^ 0x4cdef9ab)) + status
                    + StringDecoder.decodeWithTwoKeys("",
                    (char) (FourthKeySource.getKey() ^ 0xba093e59),
                    (char) (SecondKeySource.getKey() ^ 0x980404cd))
                    + GattErrors.gattStatusToMessage(status)
                    + StringDecoder.decodeWithThreeKeys("",
                    (char) (FourthKeySource.getKey() ^ 0xba093e96),
                    (char) (FourthKeySource.getKey() ^ 0xba093e2c),
                    (char) (SecondKeySource.getKey() ^ 0x980404ce));
            throw new GattException(errorMessage, false);
        }
    }

    /**
     * Notifications and indications are not handled here, so characteristic changes produce no
     * error and no state change.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, characteristic, GattErrors.gattStatusToMessage(status)};
        }
        // A failed characteristic read throws with a read label; on status 0 the method returns
        // normally.
        checkGattStatus(status, StringDecoder.decodeWithThreeKeys("",
                (char) (SecondKeySource.getKey() ^ 0x9804043b),
                (char) (SecondKeySource.getKey() ^ 0x9804042e),
                (char) (FourthKeySource.getKey() ^ 0xba093ebd)));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, HexUtils.toHex(characteristic.getValue()), GattErrors.gattStatusToMessage(status)};
        }
        // A failed characteristic write throws. The hex dump above reads characteristic.getValue()
        // only when trace logging is on.
        checkGattStatus(status, StringDecoder.decodeWithThreeKeys("",
                (char) (FirstKeySource.getKey() ^ 0xaa99554c),
                (char) (FirstKeySource.getKey() ^ 0xaa995586),
                (char) (FourthKeySource.getKey() ^ 0xba093eb9)));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, GattErrors.connectionStateToString(newState), GattErrors.gattConnectionStatusToMessage(status)};
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, descriptor, GattErrors.gattStatusToMessage(status)};
        }
        // A failed descriptor read throws with its own label, which keeps it distinct from
        // characteristic failures in the message.
        checkGattStatus(status, StringDecoder.decodeWithThreeKeys("",
                (char) (FirstKeySource.getKey() ^ 0xaa9955a2),
                (char) (SecondKeySource.getKey() ^ 0x98040455),
                (char) (SecondKeySource.getKey() ^ 0x980404ca)));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, descriptor, GattErrors.gattStatusToMessage(status)};
        }
        // Descriptor writes, such as enabling notifications, throw on any non-zero status.
        checkGattStatus(status, StringDecoder.decodeWithTwoKeys("",
                (char) (ThirdKeySource.getKey() ^ 0x4cdef969),
                (char) (FirstKeySource.getKey() ^ 0xaa995517)));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, mtu, GattErrors.gattStatusToMessage(status)};
        }
        // A failed MTU change throws even though an mtu value is still delivered with the
        // callback.
        checkGattStatus(status, StringDecoder.decodeWithTwoKeys("",
                (char) (SecondKeySource.getKey() ^ 0x9804043d),
                (char) (SecondKeySource.getKey() ^ 0x980404ce)));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        if (LOG.isTraceEnabled()) {
            Object[] traceArgs = {gatt, rssi, GattErrors.gattStatusToMessage(status)};
        }
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (LOG.isTraceEnabled()) {
            GattErrors.gattStatusToMessage(status);
        }
        // A failed service discovery throws, so callers relying on discovered services see an
        // exception instead of an empty service list.
        checkGattStatus(status, StringDecoder.decodeWithTwoKeys("",
                (char) (FourthKeySource.getKey() ^ 0xba093e16),
                (char) (SecondKeySource.getKey() ^ 0x980404cb)));
    }
}
