/*
 * Every callback becomes a step posted on the task queue, and a GattException thrown inside a step
 * is caught there and handed to the session's onError along with its gatt. For connection state
 * changes, the parent's handling runs at once on the callback thread before posting. For the other
 * events it runs inside the posted step, so a GattException it throws also reaches onError.
 */
package app.reflect

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.assaabloy.mobilekeys.api.ble.SessionState

/**
 * The GATT callback of one [GattSession]: checks each status ([ConnectOptions]) and hands the event to the
 * session on its task queue; a failed step goes to the session's [SessionCallback.onError].
 */
class GattConnectOptions(private val taskQueue: TaskQueue, private val session: GattSession) : ConnectOptions() {

    private fun post(gatt: BluetoothGatt, step: () -> Unit) {
        taskQueue.postTask {
            try {
                step()
            } catch (e: GattException) {
                session.onError(gatt, e)
            }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        post(gatt) { session.onConnectionStateChange(gatt, status, newState) }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        post(gatt) {
            super.onServicesDiscovered(gatt, status)
            session.onServicesDiscovered(gatt, status)
        }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        post(gatt) {
            super.onMtuChanged(gatt, mtu, status)
            session.onMtuChanged(gatt, mtu, status)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        post(gatt) {
            super.onDescriptorWrite(gatt, descriptor, status)
            // A descriptor write is taken as the subscription step, so the state becomes
            // SUBSCRIBED before the written handler runs.
            session.updateState(SessionState.SUBSCRIBED)
            session.onCharacteristicWritten(gatt)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        post(gatt) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            session.onCharacteristicWritten(gatt)
        }
    }

    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // The value is read on the callback thread before posting, because the characteristic's
        // value may change before the queued step runs.
        val data = characteristic.value
        post(gatt) { session.onDataReceived(gatt, data) }
    }
}
