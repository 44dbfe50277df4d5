/*
 * Runs the GATT setup steps after a connection: if the connection config enables MTU negotiation,
 * it records REQUESTING_MTU_UPDATE and requests GattSession.MAX_MTU. The MTU status is passed to
 * the transport as its state. Connection priority requests are recorded in the session state
 * before they are sent.
 */
package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Gatt connector that requests the MTU and the connection priority on the
 * given [BluetoothGatt] and forwards status errors to the transport.
 */
open class GattCallback(
    context: Context,
    taskQueue: TaskQueue,
    uuidPairs: Map<Int, UuidPair>,
    options: ConnectionOptions,
    connectionConfig: ConnectionConfig,
    priority: ConnectionConfig.Priority
) : LoggingGattConnector(context, taskQueue, uuidPairs, options, connectionConfig, priority) {
    private val log: Logger = LoggerFactory.getLogger(GattCallback::class.java)

    /**
     * Returns false without touching the gatt when negotiation is off. Otherwise it returns
     * whatever requestMtu reports, so false also covers a request the stack refused.
     */
    override fun tryHandleServices(gatt: BluetoothGatt) = if (!connConfig.shouldNegotiateMtu()) false else {
        updateState(SessionState.REQUESTING_MTU_UPDATE)
        gatt.requestMtu(GattSession.MAX_MTU)
    }

    override fun applyMtu(status: Int) {
        // Nothing happens when no transport is set.
        transport?.setState(status)
    }

    override fun setConnectionPriority(gatt: BluetoothGatt, newState: Int) {
        // -1 means there is no priority to request, so neither the state nor the gatt changes.
        if (newState == -1) return

        GattErrors.connectionPriorityToString(newState)
        updateState(SessionState.REQUEST_CONNECTION_PRIORITY)
        gatt.requestConnectionPriority(newState)
    }

    /**
     * Opens the connection with the config's autoConnect flag and the given options.
     */
    override fun connectGatt(device: BluetoothDevice, connectOptions: ConnectOptions): BluetoothGatt =
        device.connectGatt(context, connConfig.autoConnect(), connectOptions)
}
