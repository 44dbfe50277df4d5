package app.reflect

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

class GattConnection(
    context: Context,
    config: GattConfig,
    services: Map<Int, UuidPair>,
    readResponse: ConnectionOptions,
    connectionOptions: ConnectionConfig,
    deviceConnectionListener: ConnectionConfig.Listener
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
            connectionOptions.autoConnect(),
            callback,
            connectionOptions.transportFlags(),
            connectionOptions.physicalFlags()
        )
    }
}
