package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

open class GattConnector internal constructor(
  context: Context,
  config: GattConfig,
  uuidPairs: Map<Int, UuidPair>,
  connectionOptions: ConnectionOptions,
  connectionConfig: ConnectionConfig,
  connectionConfigSettings: ConnectionConfig.Settings
) : GattCallback(context = context, gattConfig = config, uuidPairs = uuidPairs,
  connectionOptions = connectionOptions, connectionConfig = connectionConfig,
  connectionConfigSettings = connectionConfigSettings) {

  public override fun connectGatt(
    device: BluetoothDevice,
    callback: ConnectOptions
  ): BluetoothGatt {
    return device.connectGatt(
      context, gattConfig().autoConnect(),
      callback, gattConfig().transportFlags()
    )
  }
}
