/*
 * Opens GATT connections for a GattCallback subclass, passing the connection config's auto-connect
 * setting and transport flags to the platform's four-argument connectGatt.
 */
package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

open class GattConnector internal constructor(
  context: Context,
  config: TaskQueue,
  uuidPairs: Map<Int, UuidPair>,
  connectionOptions: ConnectionOptions,
  connectionConfig: ConnectionConfig,
  priority: ConnectionConfig.Priority
) : GattCallback(context, config, uuidPairs, connectionOptions, connectionConfig,
  priority) {

  public override fun connectGatt(
    device: BluetoothDevice,
    callback: ConnectOptions
  ): BluetoothGatt {
    // The given callback receives every GATT event for this link, and the returned BluetoothGatt
    // is its handle.
    return device.connectGatt(
      context, connConfig.autoConnect(),
      callback, connConfig.transportFlags()
    )
  }
}
