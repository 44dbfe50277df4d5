/*
 * Opens a Bluetooth GATT connection to a device; each constructor argument is passed unchanged to
 * GattConnector, which supplies everything else.
 */
package app.reflect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

class GattConnection(
    context: Context,
    taskQueue: TaskQueue,
    services: Map<Int, UuidPair>,
    options: ConnectionOptions,
    connectionConfig: ConnectionConfig,
    priority: ConnectionConfig.Priority
) :
    GattConnector(
        context,
        taskQueue,
        services,
        options,
        connectionConfig,
        priority
    ) {

    /**
     * The lint permission check is suppressed, so callers must have the Bluetooth connect
     * permission granted first.
     */
    @SuppressLint("MissingPermission")
    override fun connectGatt(
        device: BluetoothDevice,
        callback: ConnectOptions
    ): BluetoothGatt {
        // The auto-connect, transport and PHY choices all come from connConfig.
        return device.connectGatt(
            context,
            connConfig.autoConnect(),
            callback,
            connConfig.transportFlags(),
            connConfig.physicalFlags()
        )
    }
}
