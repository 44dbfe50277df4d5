/*
 * A GattSession subclass that opens the GATT connection without transport flags and then calls a
 * method on the returned BluetoothGatt by reflection, ignoring any error. Its other overrides have
 * no outside effect: tryHandleServices always returns false, applyMtu keeps nothing, and
 * setConnectionPriority is empty.
 */
package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

import java.lang.reflect.Method

import org.slf4j.Logger
import org.slf4j.LoggerFactory

open class LoggingGattConnector internal constructor(
  context: Context,
  config: TaskQueue,
  uuidPairs: Map<Int, UuidPair>,
  connectionOptions: ConnectionOptions,
  connectionConfig: ConnectionConfig,
  priority: ConnectionConfig.Priority
) : GattSession(context, config, uuidPairs, connectionOptions, connectionConfig,
  priority) {

  private val logger: Logger = LoggerFactory.getLogger(LoggingGattConnector::class.java)!!

  public override fun connectGatt(
    device: BluetoothDevice,
    callback: ConnectOptions
  ): BluetoothGatt {
    // The three-argument connectGatt passes no transport, unlike GattConnector, so the platform
    // chooses one.
    val gatt: BluetoothGatt = device.connectGatt(context, connConfig.autoConnect(), callback)
    invokeGattHiddenMethod(gatt)
    return gatt
  }

  public override fun tryHandleServices(gatt: BluetoothGatt): Boolean {
    return false
  }

  public override fun applyMtu(error: Int) {
    // The message is built but never logged.
    val message = StringCipher.decodeWithTwoKeys(
      "",
      (FourthCharKey.seed() xor 0xaa9955f1.toInt()).toChar(),
      (FirstCharKey.seed() xor 0x980404c0.toInt()).toChar()
    ) + error + ""
  }

  public override fun setConnectionPriority(gatt: BluetoothGatt, newState: Int) {}

  // Calls a method looked up by name on the GATT object; any failure is ignored.
  private fun invokeGattHiddenMethod(gatt: BluetoothGatt) {
    try {
      // getMethod finds only public methods, inherited ones included, on the object's runtime
      // class.
      val classBluetoothGatt: Class<out BluetoothGatt> = gatt.javaClass
      val hiddenMethod: Method = classBluetoothGatt.getMethod(
        StringCipher.decodeWithTwoKeys(
          "",
          (FirstCharKey.seed() xor 0x98040425.toInt()).toChar(),
          (SecondCharKey.seed() xor 0x4cdef9aa).toChar()
        )
      )
      // Called with no arguments and its result discarded; a throw from the method itself arrives
      // as InvocationTargetException, which the catch swallows.
      hiddenMethod.invoke(gatt)
    } catch (e: Exception) {
    }
  }

}
