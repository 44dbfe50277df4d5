package app.reflect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

class GattConnection(
    context: Context,
    config: TaskQueue,
    services: Map<Int, UuidPair>,
    readResponse: ConnectionOptions,
    connectionOptions: ConnectionConfig,
    deviceConnectionListener: ConnectionConfig.Priority
) :
    GattConnector(
        context,
        config,
        services,
        readResponse,
        connectionOptions,
        deviceConnectionListener
    ) {

    @SuppressLint("MissingPermission")
    override fun connectGatt(
        device: BluetoothDevice,
        callback: ConnectOptions
    ): BluetoothGatt {
        return device.connectGatt(
            context,
            connConfig.autoConnect(),
            callback,
            connConfig.transportFlags(),
            connConfig.physicalFlags()
        )
    }
}
