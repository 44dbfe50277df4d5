/*
 * Runs one BLE GATT client session with a BleTransport: it connects, discovers services,
 * optionally handles the MTU, subscribes to notifications, and then alternates between writing to
 * one characteristic and receiving notifications from it. A callback object built per connect by
 * newConnectOptions calls back into onConnectionStateChange, onServicesDiscovered, onMtuChanged,
 * onCharacteristicWritten and onDataReceived. Subclasses open the client and handle priority, MTU
 * and services. Every state change passes through updateState, which reports it to
 * ConnectionOptions. Calls must come in order: connect stores gatt, device and transport;
 * discovery selects uuidKey before subscribeCharacteristic can resolve UUIDs; destroy disconnects
 * before closeGatt clears everything.
 */
package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.util.UUID

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * uuidPairs maps integer keys to service/characteristic UUID pairs, and the first key whose
 * service the peer exposes is used. connPriority decides when connConfig.connectionPriority is
 * applied: at the connect call (ON_CONNECTING) or once the link is up (ON_CONNECTED).
 */
abstract class GattSession(
        val context: Context,
        private val taskQueue: TaskQueue,
        private val uuidPairs: Map<Int, UuidPair>,
        private val options: ConnectionOptions,
        val connConfig: ConnectionConfig,
        private val connPriority: ConnectionConfig.Priority
) : SessionCallback {

    private val log: Logger = LoggerFactory.getLogger(GattSession::class.java)

    /**
     * Counts down once per connect call. With the limit of 3: connect leaves 2, the first
     * reconnectable drop retries and leaves 1, the second waits 200 ms and retries, leaving 0, and
     * the third drop throws. It is reset to the limit when retries run out and in closeGatt.
     */
    private var attemptsLeft: Int =
            MAX_CONNECT_ATTEMPTS
    /**
     * Holds -1 until selectServiceKey runs, so characteristicUuid and currentServiceUuid only find
     * an entry afterwards, unless uuidPairs has a key of -1. The !! makes a missing key throw
     * NullPointerException.
     */
    private var uuidKey: Int? = -1

    /**
     * Assigned by connect before canHandle is checked, so it stays set even when connect returns
     * false.
     */
    var transport: BleTransport? = null
        private set
    var device: ScanDevice? = null
        private set
    private var gatt: BluetoothGatt? = null
    private var characteristic: BluetoothGattCharacteristic? = null
    private var connectOptions: ConnectOptions? = null

    /**
     * Starts as CLOSED. isActive and the reconnect decision both read it through SessionState's
     * own checks.
     */
    private var state =
            SessionState.CLOSED

    private fun characteristicUuid(): UUID =
            uuidPairs[uuidKey]!!.characteristicUuid

    private fun currentServiceUuid(): UUID =
            uuidPairs[uuidKey]!!.serviceUuid

    /**
     * A fresh callback object bound to the task queue and this session is made for each connect or
     * retry. It is kept in connectOptions until closeGatt.
     */
    private fun newConnectOptions(): ConnectOptions =
            GattConnectOptions(
                    taskQueue,
                    this)

    abstract fun setConnectionPriority(
            gatt: BluetoothGatt,
            priority: Int)

    /**
     * Looks up a system service, casts it to BluetoothManager, and asks its adapter for the device
     * at the given address. A service of any other type fails with ClassCastException.
     */
    private fun getBluetoothDevice(
            context: Context,
            address: String): BluetoothDevice =
            (context
                    .applicationContext
                    .getSystemService(
                            StringDecoder.decode(
                                    "",
                                    (ConstantSourceB.getConstantA() xor 0xba093e0a.toInt()).toChar(),
                                    (ConstantSourceC.getConstantB() xor 0x4cdef9a6).toChar())) as BluetoothManager)
                    .adapter
                    .getRemoteDevice(address)

    /**
     * Scans uuidPairs in the map's iteration order and keeps the first key whose service exists in
     * the discovered GATT database. If no service matches, it throws GattException and uuidKey
     * keeps its old value.
     */
    private fun selectServiceKey(gatt: BluetoothGatt) {
        val key = uuidPairs
                .entries
                .firstOrNull {
                    gatt.getService(it.value.serviceUuid) != null
                }
                ?.key

        when (key) {
            null ->
                throw GattException(
                        StringDecoder.decode(
                                "",
                                (ConstantSourceB.getConstantA() xor 0xba093e26.toInt()).toChar(),
                                (ConstantSourceA.getConstantC() xor 0x980404ca.toInt()).toChar()))
            else ->
                uuidKey = key
        }
    }

    private fun discoverServices(gatt: BluetoothGatt) {
        // A false result means the discovery request could not be started, which throws. On true,
        // the results arrive later through onServicesDiscovered.
        val result = gatt.discoverServices()
        when (result) {
            false ->
                throw GattException(
                        StringDecoder.decodeExtended(
                                "",
                                (ConstantSourceC.getConstantB() xor 0x4cdef911).toChar(),
                                (ConstantSourceC.getConstantB() xor 0x4cdef94b).toChar(),
                                (ConstantSourceB.getConstantA() xor 0xba093ebd.toInt()).toChar()),
                        true)
            else -> {
                updateState(SessionState.DISCOVERING)
            }
        }
    }

    /**
     * Runs after each completed write and after each received notification. If the transport has a
     * chunk ready, it is written at once; otherwise the state becomes RECEIVE and the session
     * waits for the next notification. Nothing happens when there is no transport.
     */
    private fun transmitOrReceive(gatt: BluetoothGatt) {
        val transport = transport
        if (transport != null) {
            if (transport.isReady()) {
                writeData(gatt, transport.read())
            } else {
                updateState(SessionState.RECEIVE)
            }
        }
    }

    private fun writeData(
            gatt: BluetoothGatt,
            data: ByteArray) {

        // TRANSMIT is recorded before the write is attempted, so a failing write still leaves this
        // state.
        updateState(SessionState.TRANSMIT)

        characteristic.let { characteristic ->
            when (characteristic) {
                // The characteristic is only set by subscribeCharacteristic, so a write before
                // subscription throws here.
                null ->
                    throw GattException(
                            StringDecoder.decode(
                                    "",
                                    (ConstantSourceB.getConstantA() xor 0xba093eb6.toInt()).toChar(),
                                    (ConstantSourceB.getConstantA() xor 0xba093ebd.toInt()).toChar()),
                            true)
                else -> {
                    // The bytes are placed on the characteristic object and sent by
                    // writeCharacteristic using the no-response write type set during
                    // subscription.
                    characteristic.value = data
                    val result = gatt.writeCharacteristic(characteristic)
                    when (result) {
                        // The request could not be queued, so it throws with the hex of the
                        // payload appended to the message.
                        false ->
                            throw GattException(
                                    StringDecoder.decodeExtended(
                                            "",
                                            (ConstantSourceB.getConstantA() xor 0xba093ebc.toInt()).toChar(),
                                            (ConstantSourceD.getConstantD() xor 0xaa9955b2.toInt()).toChar(),
                                            (ConstantSourceC.getConstantB() xor 0x4cdef9a6).toChar())
                                            + HexUtils.toHex(data),
                                    true)
                        else ->
                            HexUtils.toHex(data)
                    }
                }
            }
        }
    }

    /**
     * Acts only when gatt, transport and device are all set; otherwise it returns without retrying
     * or throwing. The old client is disconnected and closed, and the transport released, before
     * connect opens a new client for the same device and transport.
     */
    private fun retryConnect(status: Int) {
        val gatt = gatt
        val transport = transport

        if (gatt != null && transport != null) {
            val device = device
            if (device != null) {
                if (attemptsLeft > 0) {
                    GattErrors.gattConnectionStatusToMessage(status)

                    transport.release()
                    gatt.disconnect()
                    gatt.close()

                    // Only the last remaining attempt is delayed 200 ms. An interrupt during the
                    // pause skips the rest of the wait and the retry still runs.
                    if (attemptsLeft == 1) {
                        try {
                            Thread.sleep(200)
                        } catch (e: InterruptedException) {
                        }
                    }

                    connect(device, transport)
                } else {
                    val maxAttempts = MAX_CONNECT_ATTEMPTS

                    updateState(SessionState.DISCONNECTED)
                    // Resetting before the throw gives a later connect the full attempt budget
                    // again.
                    attemptsLeft = maxAttempts

                    throw GattException(
                            message = StringDecoder.decodeExtended(
                                    "",
                                    (ConstantSourceA.getConstantC() xor 0x980404d7.toInt()).toChar(),
                                    (ConstantSourceB.getConstantA() xor 0xba093ed4.toInt()).toChar(),
                                    (ConstantSourceC.getConstantB() xor 0x4cdef9a2).toChar())
                                    + maxAttempts
                                    + StringDecoder.decodeExtended(
                                    "",
                                    (ConstantSourceB.getConstantA() xor 0xba093e07.toInt()).toChar(),
                                    (ConstantSourceD.getConstantD() xor 0xaa995509.toInt()).toChar(),
                                    (ConstantSourceC.getConstantB() xor 0x4cdef9a4).toChar()),
                            finalException = true)
                }
            }
        }
    }

    private fun isSameDevice(gatt: BluetoothGatt): Boolean {
        // Compares MAC addresses. This returns false while no device is stored, so callbacks that
        // arrive before connect succeeds are ignored.
        val isSameDevice = gatt.device.address == device?.address()
        return isSameDevice
    }

    /**
     * Reports the remaining attempt count to options before starting discovery. If discovery
     * cannot start, the GattException propagates out of the connection callback.
     */
    private fun handleConnected(gatt: BluetoothGatt) {
        updateState(SessionState.CONNECTED)

        if (connPriority == ConnectionConfig.Priority.ON_CONNECTED) {
            setConnectionPriority(gatt, connConfig.connectionPriority)
        }

        options.onSessionStatus(device, attemptsLeft)
        discoverServices(gatt)
    }

    private fun handleDisconnect(status: Int) {
        // Both listeners receive the state from before the disconnect. A GATT_SUCCESS status goes
        // to onSessionEstablished and any other status goes to onSessionStateChanged.
        when (status) {
            BluetoothGatt.GATT_SUCCESS ->
                options.onSessionEstablished(device, state)
            else ->
                options.onSessionStateChanged(device, state)
        }

        updateState(SessionState.DISCONNECTED)
        disconnectGatt()
    }

    /**
     * Events from other devices, or those arriving after the state is final, are ignored.
     */
    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        if (isSameDevice(gatt)) {
            if (isActive()) {
                state.toString()
                GattErrors.connectionStateToString(newState)

                // Cases are checked in order. A successful connect proceeds to discovery. A
                // disconnect in a state that allows reconnecting retries, and any other disconnect
                // ends the session. Other combinations, such as STATE_CONNECTED with a failure
                // status, change nothing.
                when {
                    newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS ->
                        handleConnected(gatt)
                    newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect() ->
                        retryConnect(status)
                    newState == BluetoothProfile.STATE_DISCONNECTED ->
                        handleDisconnect(status)
                    else ->
                        StringDecoder.decodeExtended(
                                "",
                                (ConstantSourceC.getConstantB() xor 0x4cdef991).toChar(),
                                (ConstantSourceA.getConstantC() xor 0x9804043d.toInt()).toChar(),
                                (ConstantSourceC.getConstantB() xor 0x4cdef9a1).toChar()) + newState
                }
            }
        }
    }

    /**
     * Resolves the characteristic under the selected service and keeps it for writeData. It then
     * enables local notification routing and writes ENABLE_NOTIFICATION_VALUE to DESCRIPTOR_UUID.
     * setCharacteristicNotification alone only affects the local stack; the descriptor write is
     * what asks the peer to send notifications.
     */
    private fun subscribeCharacteristic(gatt: BluetoothGatt) {
        val uuid = characteristicUuid()
        val characteristic = gatt
                .getService(currentServiceUuid())
                .getCharacteristic(uuid)

        if (characteristic != null) {
            this.characteristic = characteristic

            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

            StringDecoder.decodeExtended(
                    "",
                    (ConstantSourceA.getConstantC() xor 0x980404eb.toInt()).toChar(),
                    (ConstantSourceD.getConstantD() xor 0xaa9955d5.toInt()).toChar(),
                    (ConstantSourceA.getConstantC() xor 0x980404cd.toInt()).toChar()) + uuid

            gatt.setCharacteristicNotification(characteristic, true)

            val descriptorUuid = DESCRIPTOR_UUID
            val descriptor = characteristic.getDescriptor(descriptorUuid)
            StringDecoder.decode(
                    "",
                    (ConstantSourceC.getConstantB() xor 0x4cdef9e3).toChar(),
                    (ConstantSourceD.getConstantD() xor 0xaa995512.toInt()).toChar()) + descriptor.characteristic.uuid
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            val result = gatt.writeDescriptor(descriptor)
            StringDecoder.decode(
                    "",
                    (ConstantSourceC.getConstantB() xor 0x4cdef9bb).toChar(),
                    (ConstantSourceA.getConstantC() xor 0x980404c9.toInt()).toChar()) + result
            // True only means the descriptor write was queued, and the state moves to SUBSCRIBING.
            // False throws without the second constructor argument that the other failures pass.
            when (result) {
                true ->
                    updateState(SessionState.SUBSCRIBING)
                else ->
                    throw GattException(
                            StringDecoder.decodeExtended(
                                    "",
                                    (ConstantSourceA.getConstantC() xor 0x98040423.toInt()).toChar(),
                                    (ConstantSourceC.getConstantB() xor 0x4cdef9ea).toChar(),
                                    (ConstantSourceB.getConstantA() xor 0xba093ebd.toInt()).toChar())
                                    + descriptorUuid.toString())
            }
        } else {
            // The selected service lacks the expected characteristic, so it throws with that UUID
            // in the message.
            throw GattException(
                    StringDecoder.decode(
                            "",
                            (ConstantSourceC.getConstantB() xor 0x4cdef9fc).toChar(),
                            (ConstantSourceD.getConstantD() xor 0xaa995511.toInt()).toChar()) + uuid,
                    true)
        }
    }

    abstract fun applyMtu(mtu: Int)

    /**
     * Returning true skips the immediate subscription in onServicesDiscovered; onMtuChanged is the
     * other path that subscribes.
     */
    abstract fun tryHandleServices(gatt: BluetoothGatt): Boolean

    /**
     * The status is only turned into a message. selectServiceKey runs whatever the status and
     * throws if no known service was found.
     */
    fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (isActive()) {
            GattErrors.gattStatusToMessage(status)

            selectServiceKey(gatt)
            updateState(SessionState.DISCOVERED)

            if (!tryHandleServices(gatt)) {
                subscribeCharacteristic(gatt)
            }
        }
    }

    fun onCharacteristicWritten(gatt: BluetoothGatt) {
        transmitOrReceive(gatt)
    }

    /**
     * Neither the status nor isActive is checked here. Any MTU report applies the value and then
     * subscribes.
     */
    fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        applyMtu(mtu)
        updateState(SessionState.MTU_UPDATED)
        subscribeCharacteristic(gatt)
    }

    fun onDataReceived(gatt: BluetoothGatt, data: ByteArray) {
        if (isSameDevice(gatt)) {
            val transport = transport
            if (transport != null) {
                // The transport's disconnect is called before the received bytes are handed to
                // send.
                transport.disconnect()

                // Prepare the next transmit.
                HexUtils.toHex(data)
                transport.send(data)
                // Checks readiness straight after send, so a reply produced from this data is
                // written without waiting for another event.
                transmitOrReceive(gatt)
            }
        } else {
            // Data from a different device is only formatted and is not passed to the transport.
            StringDecoder.decode(
                    "",
                    (ConstantSourceC.getConstantB() xor 0x4cdef99f).toChar(),
                    (ConstantSourceC.getConstantB() xor 0x4cdef9a5).toChar()) +
                    HexUtils.toHex(data) +
                    StringDecoder.decode(
                            "",
                            (ConstantSourceB.getConstantA() xor 0xba093ec5.toInt()).toChar(),
                            (ConstantSourceD.getConstantD() xor 0xaa995516.toInt()).toChar())
        }
    }

    /**
     * Returns false without a state change if the transport cannot handle the device. It also
     * returns false if connectGatt yields null, but then the state stays CONNECTING and an attempt
     * is used up. True only means the client was created; the link result arrives in
     * onConnectionStateChange.
     */
    fun connect(
            device: ScanDevice,
            transport: BleTransport): Boolean {

        device.address()
        this.transport = transport
        return when {
            transport.canHandle(device) -> {
                updateState(SessionState.CONNECTING)

                val bluetoothDevice =
                        getBluetoothDevice(context, device.address())

                val connectOptions =
                        newConnectOptions()

                this.connectOptions = connectOptions
                // Decremented before connectGatt, so a client that fails to open still counts
                // against the limit.
                attemptsLeft -= 1
                val gatt =
                        connectGatt(bluetoothDevice, connectOptions)
                when (gatt) {
                    null ->
                        false
                    else -> {
                        this.gatt = gatt
                        // Stored only once a client exists; isSameDevice relies on this value.
                        this.device = device

                        if (connPriority == ConnectionConfig.Priority.ON_CONNECTING) {
                            setConnectionPriority(gatt, connConfig.connectionPriority)
                        }
                        true
                    }
                }
            }
            else ->
                false
        }
    }

    /**
     * Opens the platform GATT client with the given callback object. Null means no client could be
     * created.
     */
    abstract fun connectGatt(
            bluetoothDevice: BluetoothDevice,
            connectOptions: ConnectOptions): BluetoothGatt?

    fun updateState(newState: SessionState) {
        // Every transition is passed to onSessionClosed with the new state, not just the CLOSED
        // one.
        state = newState
        options.onSessionClosed(newState)
    }

    /** Ends the connection and its GATT client. */
    fun destroy() {
        disconnectGatt()
        closeGatt()
    }

    /**
     * Waits 100 ms, records DISCONNECTING and asks for a disconnect. The client stays stored for
     * closeGatt. An interrupt during the wait skips both the state change and the disconnect.
     */
    fun disconnectGatt() {
        val gatt = gatt
        if (gatt != null) {
            try {
                Thread.sleep(100)
                updateState(SessionState.DISCONNECTING)
                gatt.disconnect()
            } catch (e: InterruptedException) {
            } catch (e: RuntimeException) {
            }
        }
    }

    fun isActive(): Boolean {
        return !state.isFinal()
    }

    // Return true if connection was closed.
    fun closeGatt(): Boolean {
        // Stays false when there is no client or when close throws a RuntimeException. In both
        // cases nothing else is done when there is no client.
        var terminated = false
        val gatt = gatt

        if (gatt != null) {
            try {
                // The priority is returned to BALANCED before the client is closed.
                setConnectionPriority(gatt, BluetoothGatt.CONNECTION_PRIORITY_BALANCED)
                gatt.close()
                terminated = true
            } catch (e: RuntimeException) {
            } finally {
                // The finally block clears the session even if close throws: the transport is
                // released, the attempt budget is reset and the state is set to CLOSED.
                this.gatt = null
                this.connectOptions = null
                this.device = null
                transport?.release()
                this.transport = null
                this.attemptsLeft =
                        MAX_CONNECT_ATTEMPTS
                updateState(SessionState.CLOSED)
            }
        }

        return terminated
    }

    /**
     * Errors from a client other than the current one are ignored. The device is captured first,
     * and the listener receives the state left by disconnectGatt.
     */
    override fun onError(gatt: BluetoothGatt, error: GattException) {
        if (gatt == this.gatt) {
            val device = device

            disconnectGatt()
            options.onSessionStateChanged(device, state)
        }
    }

    companion object {

        /**
         * 517 is the largest ATT MTU that Android's GATT stack negotiates.
         */
        const val MAX_MTU = 517
        /**
         * This is the total number of connect calls per session, counting the first one.
         */
        private var MAX_CONNECT_ATTEMPTS:
                Int =
                3

        /**
         * Parsed once when the class is initialized. A malformed string would make UUID.fromString
         * throw IllegalArgumentException at that point.
         */
        private val DESCRIPTOR_UUID: UUID =
                UUID.fromString(
                        StringDecoder.decode(
                                "",
                                (ConstantSourceC.getConstantB() xor 0x4cdef934).toChar(),
                                (ConstantSourceB.getConstantA() xor 0xba093ebe.toInt()).toChar()))
    }
}
