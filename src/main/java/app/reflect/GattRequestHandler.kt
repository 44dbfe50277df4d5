/*
 * Runs a Bluetooth LE GATT server through which one remote device at a time holds a data session
 * backed by a BleTransport. openServer must run first: it opens the server and registers one
 * primary service per advertising channel. Callbacks for connection, MTU, descriptor writes,
 * characteristic writes, sent notifications and disconnects all check the single pendingRequest by
 * device address, and they do nothing for other devices. A matching callback updates the request
 * and moves SessionState through setState, which also reports the change to callback. Bytes
 * written by the device go into the transport, and any reply it has ready goes back as a
 * characteristic notification, until closeServer or setEnabled tears the session down.
 */
package app.reflect

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.common.tools.HexUtils
import java.util.UUID
import java.util.concurrent.Semaphore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds the server handle, the one active request and the subscribed service and characteristic
 * UUIDs as shared mutable state. Every device callback reads and replaces pendingRequest, so the
 * order in which callbacks arrive decides the outcome.
 */
class GattRequestHandler(
    config: TaskQueue,
    context: Context,
    settings: ServerSettings,
    bleConfig: BleConfig,
) : AbstractGattSession(config, context, settings, bleConfig) {

    private val logger: Logger = LoggerFactory.getLogger(GattRequestHandler::class.java)

    /**
     * Set only when the pending device writes a descriptor, and used by sendMessage to find the
     * characteristic to notify. Like serviceUuid, it is cleared by closeServer but not by a
     * disconnect.
     */
    private var characteristicUuid: UUID? = null
    /**
     * Last value passed to setState; onDisconnectComplete reports it as the state the session
     * ended in.
     */
    private var state: SessionState = SessionState.CLOSED
    private var serverCallback: BleServerCallback? = null
    private var serviceUuid: UUID? = null
    /**
     * Null while the server is closed; setEnabled, closeServer, onConnected and sendMessage do
     * nothing with the server when it is null.
     */
    private var gattServer: BluetoothGattServer? = null
    /**
     * The single device session; null means no device is being served. Its device address is the
     * key that every callback compares against.
     */
    private var pendingRequest: ConnectionRequest? = null

    /**
     * Ends the current device session, if a server and a request exist, and optionally reports a
     * transaction timeout.
     */
    override fun setEnabled(notifyAndClose: Boolean) {
        gattServer?.let { s ->
            pendingRequest?.let { r ->
                val message = StringCipher.decode("",
                    (CipherKey4CDE.value() xor 0x4cdef913).toChar(),
                    (CipherKey4CDE.value() xor 0x4cdef9aa).toChar()) + r.device.address
                // Dropping the link alone would not end the session here, so the disconnect
                // handling below runs directly instead of waiting for a callback.
                s.cancelConnection(r.device)
                // TIMEOUT is set before onDisconnectComplete so that onSessionDisconnected
                // receives TIMEOUT as the final state, and only then is the state moved to
                // DISCONNECTED.
                setState(SessionState.TIMEOUT)
                onDisconnectComplete(r.device)
                pendingRequest = null
            }
        }
        // Reported even when no server or request existed, so a caller can always signal the
        // timeout.
        if (notifyAndClose) {
            callback.onTimeout(TimeoutSource.TRANSACTION, System.currentTimeMillis())
        }
    }

    /**
     * Returns true in every case, but onSessionClosed fires only when a server was actually open.
     */
    override fun closeServer(): Boolean {
        gattServer?.let { s ->
            val message = StringCipher.decode("",
                (CipherKeyAA99.value() xor 0xaa995588.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093ebe.toInt()).toChar()) + HexStrings.fromInt(s.hashCode())
            // a closed server reports no disconnect: end the pending session here
            pendingRequest?.let { onDisconnectComplete(it.device) }
            // After the server is closed, the fields are cleared so that later callbacks and
            // sendMessage see no server and no subscribed characteristic.
            s.close()
            gattServer = null
            serverCallback = null
            serviceUuid = null
            characteristicUuid = null
            callback.onSessionClosed()
        }
        return true
    }

    /**
     * Returns false if the platform gives no server. Otherwise it blocks the calling thread until
     * every channel's service has been added, then returns true.
     */
    override fun openServer(): Boolean {
        // This configuration supplies the channel list and the base values from which each
        // channel's UUIDs are built.
        val bleConfig = stateListener
        // Starts with zero permits, so each acquire below waits for exactly one release from the
        // callback.
        val l = Semaphore(0)
        // the callback releases one permit for every service the server has added
        val cb = BleServerCallback(gatt, this) { _, _ -> l.release() }
        serverCallback = cb
        val s = bluetoothManager.openGattServer(context, cb)
        // On failure, serverCallback stays assigned but gattServer stays null, and onStart is not
        // called.
        if (s == null) {
            return false
        } else {
            this.gattServer = s
            val registerMessage = StringCipher.decodeTriple("",
                (CipherKeyBA09.value() xor 0xba093e70.toInt()).toChar(),
                (CipherKey9804.value() xor 0x9804042f.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093ebc.toInt()).toChar()) + HexStrings.fromInt(s.hashCode())
            // Each channel gets its own service and characteristic UUID, derived from a base value
            // and the channel id. The descriptor UUID is the same for every channel and is parsed
            // from a string, so UUID.fromString throws if that string is not in UUID form.
            bleConfig.advertisingChannels.forEach { channelId ->
                val serviceUuid = BleByteUtils.buildServiceUuid(bleConfig.serviceUuid, channelId.toInt())
                val readUuid = BleByteUtils.buildCharacteristicUuid(bleConfig.manufacturer, channelId.toInt())
                val descriptorUuid = UUID.fromString(bleConfig.firmwareVersion)
                val message = StringCipher.decodeTriple("",
                    (CipherKeyBA09.value() xor 0xba093e29.toInt()).toChar(),
                    (CipherKey9804.value() xor 0x980404e7.toInt()).toChar(),
                    (CipherKeyBA09.value() xor 0xba093ebb.toInt()).toChar()) + serviceUuid +
                        StringCipher.decode("",
                            (CipherKeyBA09.value() xor 0xba093e92.toInt()).toChar(),
                            (CipherKey4CDE.value() xor 0x4cdef9a0).toChar()) + readUuid +
                        StringCipher.decodeTriple("",
                            (CipherKey9804.value() xor 0x9804044a.toInt()).toChar(),
                            (CipherKeyBA09.value() xor 0xba093e44.toInt()).toChar(),
                            (CipherKeyBA09.value() xor 0xba093ebf.toInt()).toChar()) + descriptorUuid
                // Runs once per channel, with the same server each time.
                cb.setGattServer(s)
                // The notification-enable descriptor is readable and writable. The device writes
                // it to subscribe, which reaches onDescriptorWrite.
                val d = BluetoothGattDescriptor(descriptorUuid, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)
                d.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE

                // Writes without response carry data in, through onWriteRequest, and notifications
                // carry data out, through sendMessage.
                val c = BluetoothGattCharacteristic(readUuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE)
                c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                c.addDescriptor(d)

                val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
                service.addCharacteristic(c)
                // addService completes asynchronously. Waiting for the permit before the next loop
                // pass keeps only one service add in progress at a time, and the loop blocks for
                // as long as the callback does not fire.
                s.addService(service)
                l.acquire() // wait for CB
            }
            // Reached only after every channel's service is added. With an empty channel list, it
            // is reached at once.
            callback.onStart()
            return true
        }
    }

    /**
     * Handles a new connection. A device that already holds the request is ignored. Any other
     * device is connected and then either becomes the pending request or has its connection
     * cancelled.
     */
    fun onConnected(device: BluetoothDevice) {
        gattServer?.let { s ->
            if (pendingRequest?.device?.address != device.address) {
                // The false argument asks for a direct connection rather than an automatic one.
                s.connect(device, false)
                // Cancels only this newly connected device and leaves any existing request
                // untouched.
                val close = { reason: String ->
                    s.cancelConnection(device)
                    Unit
                }
                if (callback.isEnhancedTapAllowed(device.address)) {
                    // Another device already holds the session, so the newcomer is dropped and the
                    // current session is kept. Only one request exists at a time.
                    val r = pendingRequest
                    if (r != null) {
                        close(StringCipher.decode("",
                            (CipherKeyBA09.value() xor 0xba093e98.toInt()).toChar(),
                            (CipherKey9804.value() xor 0x980404cf.toInt()).toChar()) + r.device.address +
                                StringCipher.decodeTriple("",
                                    (CipherKeyBA09.value() xor 0xba093e9b.toInt()).toChar(),
                                    (CipherKey4CDE.value() xor 0x4cdef93c).toChar(),
                                    (CipherKeyBA09.value() xor 0xba093ebf.toInt()).toChar()) +
                                StringCipher.decodeTriple("",
                                    (CipherKeyBA09.value() xor 0xba093ef8.toInt()).toChar(),
                                    (CipherKey9804.value() xor 0x98040401.toInt()).toChar(),
                                    (CipherKeyAA99.value() xor 0xaa995514.toInt()).toChar()) + device.address)
                    } else {
                        val message = StringCipher.decode("",
                            (CipherKeyBA09.value() xor 0xba093e62.toInt()).toChar(),
                            (CipherKey4CDE.value() xor 0x4cdef9a1).toChar()) + device.address
                        val info = DeviceInfo(device.address, device.name)
                        // The session must be non-null and accept the device info. Either failure
                        // cancels the connection without creating a request.
                        val session = callback.connectReader(info)
                        if (session != null && session.canHandle(info)) {
                            pendingRequest = ConnectionRequest(info, device, session)
                            // The device now owns the session. Every later callback is accepted
                            // only if its address equals this device's address.
                            setState(SessionState.CONNECTED)
                        } else {
                            close(StringCipher.decodeTriple("",
                                (CipherKeyBA09.value() xor 0xba093e65.toInt()).toChar(),
                                (CipherKeyAA99.value() xor 0xaa9955e2.toInt()).toChar(),
                                (0x4cdef9a5 xor CipherKey4CDE.value()).toChar()) + info.address())
                        }
                    }
                } else {
                    // Devices that callback does not allow for enhanced tap are dropped right
                    // after connecting.
                    close(StringCipher.decodeTriple("",
                        (CipherKeyAA99.value() xor 0xaa9955e4.toInt()).toChar(),
                        (CipherKeyAA99.value() xor 0xaa995512.toInt()).toChar(),
                        (0x4cdef9a5 xor CipherKey4CDE.value()).toChar()) + device.address +
                            StringCipher.decode("",
                                (CipherKey4CDE.value() xor 0x4cdef95b).toChar(),
                                (CipherKeyAA99.value() xor 0xaa995511.toInt()).toChar()) +
                            StringCipher.decode("",
                                (CipherKey9804.value() xor 0x980404be.toInt()).toChar(),
                                (CipherKey9804.value() xor 0x980404c1.toInt()).toChar()) + device.address)
                }
            }
        }
    }

    /**
     * Runs after a notification reaches the pending device and pushes the next reply chunk if the
     * transport has one. For an unknown device, or when no request exists, nothing changes.
     */
    fun onNotificationSent(device: BluetoothDevice) {
        device.address
        val err = StringCipher.decodeTriple("",
            (CipherKeyBA09.value() xor 0xba093e97.toInt()).toChar(),
            (CipherKey4CDE.value() xor 0x4cdef958).toChar(),
            (CipherKey4CDE.value() xor 0x4cdef9a7).toChar())
        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decodeTriple("",
                (CipherKeyAA99.value() xor 0xaa995579.toInt()).toChar(),
                (CipherKeyAA99.value() xor 0xaa9955a4.toInt()).toChar(),
                (CipherKey4CDE.value() xor 0x4cdef9a3).toChar())
            return
        } else if (device.address == pr.device.address) {
            // The request is refreshed before sendResponse, so sendMessage uses the latest device
            // handle.
            createPendingRequest(pr, device)
            sendResponse(pr.session, device.address)
        } else {
            val message = StringCipher.decode("",
                (CipherKeyAA99.value() xor 0xaa995572.toInt()).toChar(),
                (CipherKey4CDE.value() xor 0x4cdef9aa).toChar()) + device.address +
                    StringCipher.decodeTriple("",
                        (CipherKeyAA99.value() xor 0xaa99552a.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404dd.toInt()).toChar(),
                        (CipherKeyAA99.value() xor 0xaa995513.toInt()).toChar()) +
                    StringCipher.decode("",
                        (CipherKeyAA99.value() xor 0xaa9955be.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404cc.toInt()).toChar()) + pr.device.address
        }
    }

    /**
     * Passes the negotiated MTU of the pending device to its transport through session.setState,
     * which is separate from this class's own setState. Other devices are ignored.
     */
    fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        val err = StringCipher.decode("",
            (CipherKey9804.value() xor 0x980404ec.toInt()).toChar(),
            (CipherKeyAA99.value() xor 0xaa995513.toInt()).toChar())
        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decodeTriple("",
                (CipherKeyBA09.value() xor 0xba093e1b.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093e38.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093eba.toInt()).toChar())
            return
        } else if (device.address == pr.device.address) {
            createPendingRequest(pr, device)
            pr.session.setState(mtu)
        } else {
            val message = StringCipher.decode("",
                (CipherKey9804.value() xor 0x9804047b.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093eb1.toInt()).toChar()) + device.address +
                    StringCipher.decodeTriple("",
                        (CipherKeyBA09.value() xor 0xba093ee6.toInt()).toChar(),
                        (CipherKey4CDE.value() xor 0x4cdef961).toChar(),
                        (CipherKey4CDE.value() xor 0x4cdef9a5).toChar()) +
                    StringCipher.decode("",
                        (CipherKeyBA09.value() xor 0xba093e11.toInt()).toChar(),
                        (CipherKeyAA99.value() xor 0xaa995514.toInt()).toChar()) + pr.device.address
        }
    }

    /**
     * Treats any descriptor write from the pending device as a subscription. The written value is
     * not read here.
     */
    fun onDescriptorWrite(device: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        val err = StringCipher.decode("",
            (CipherKeyBA09.value() xor 0xba093e91.toInt()).toChar(),
            (CipherKey4CDE.value() xor 0x4cdef9a3).toChar())
        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decodeTriple("",
                (CipherKey9804.value() xor 0x980404a1.toInt()).toChar(),
                (CipherKey9804.value() xor 0x98040461.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093ebe.toInt()).toChar())
            return
        } else if (device.address == pr.device.address) {
            pr.info.notifyEnabled = true
            // Each channel has its own service, so the UUIDs of the characteristic the device
            // actually subscribed to are kept for sendMessage to notify on.
            characteristicUuid = descriptor.characteristic.uuid
            serviceUuid = descriptor.characteristic.service.uuid
            // The state changes before the request is refreshed. Both act on the same pending
            // request, so the flag set above is already visible.
            setState(SessionState.SUBSCRIBED)
            createPendingRequest(pr, device)
        } else {
            val message = StringCipher.decodeTriple("",
                (CipherKeyAA99.value() xor 0xaa9955cc.toInt()).toChar(),
                (CipherKey4CDE.value() xor 0x4cdef9aa).toChar(),
                (CipherKeyAA99.value() xor 0xaa995517.toInt()).toChar()) + device.address +
                    StringCipher.decodeTriple("",
                        (CipherKey4CDE.value() xor 0x4cdef9ba).toChar(),
                        (CipherKey4CDE.value() xor 0x4cdef99c).toChar(),
                        (CipherKeyBA09.value() xor 0xba093eb8.toInt()).toChar()) +
                    StringCipher.decode("",
                        (CipherKey9804.value() xor 0x98040411.toInt()).toChar(),
                        (CipherKey4CDE.value() xor 0x4cdef9a4).toChar()) + pr.device.address
        }
    }

    /**
     * Clears the subscription flag of the pending device, so sendMessage returns false until the
     * device writes the descriptor again. The stored UUIDs are kept.
     */
    fun onUnsubscribe(device: BluetoothDevice) {
        val err = StringCipher.decode("",
            (CipherKeyBA09.value() xor 0xba093eef.toInt()).toChar(),
            (CipherKeyBA09.value() xor 0xba093ebb.toInt()).toChar())
        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decodeTriple("",
                (CipherKey9804.value() xor 0x980404c7.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093ef6.toInt()).toChar(),
                (CipherKeyAA99.value() xor 0xaa995510.toInt()).toChar())
            return
        } else if (device.address == pr.device.address) {
            pr.info.notifyEnabled = false
            createPendingRequest(pr, device)
            setState(SessionState.UNSUBSCRIBED)
        } else {
            val message = StringCipher.decode("",
                (CipherKey9804.value() xor 0x980404c1.toInt()).toChar(),
                (CipherKey4CDE.value() xor 0x4cdef9ab).toChar()) + device.address +
                    StringCipher.decode("",
                        (CipherKey9804.value() xor 0x980404b5.toInt()).toChar(),
                        (CipherKeyAA99.value() xor 0xaa99551d.toInt()).toChar()) +
                    StringCipher.decodeTriple("",
                        (CipherKeyBA09.value() xor 0xba093ee6.toInt()).toChar(),
                        (CipherKeyBA09.value() xor 0xba093e75.toInt()).toChar(),
                        (CipherKeyAA99.value() xor 0xaa995517.toInt()).toChar()) + pr.device.address
        }
    }

    /**
     * Feeds bytes written by the pending device into its transport, then checks whether a reply is
     * ready. Writes from other devices, or with no request, are dropped.
     */
    fun onWriteRequest(device: BluetoothDevice, data: ByteArray) {
        val err = StringCipher.decodeTriple("",
            (CipherKeyBA09.value() xor 0xba093e12.toInt()).toChar(),
            (CipherKey4CDE.value() xor 0x4cdef942).toChar(),
            (CipherKey4CDE.value() xor 0x4cdef9a0).toChar())
        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decodeTriple("",
                (CipherKeyAA99.value() xor 0xaa99557e.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093e25.toInt()).toChar(),
                (CipherKey9804.value() xor 0x980404cd.toInt()).toChar())
            return
        } else if (device.address == pr.device.address) {
            // The transport is released before it receives the new data. The send is then followed
            // by sendResponse, and that order is kept for every write.
            pr.session.release()
            createPendingRequest(pr, device)
            val message = StringCipher.decode("",
                (CipherKeyBA09.value() xor 0xba093e2a.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093ebd.toInt()).toChar()) + HexUtils.toHex(data) +
                    StringCipher.decode("",
                        (CipherKey9804.value() xor 0x98040478.toInt()).toChar(),
                        (CipherKeyAA99.value() xor 0xaa995513.toInt()).toChar()) + device.address
            pr.session.send(data)
            // Example: a write leaves a reply ready, so the state becomes TRANSMIT and a
            // notification goes out. Its completion calls onNotificationSent, which repeats this
            // check. When no data remains, the state becomes RECEIVE.
            sendResponse(pr.session, device.address)
        } else {
            val message = StringCipher.decodeTriple("",
                (CipherKeyBA09.value() xor 0xba093ef0.toInt()).toChar(),
                (CipherKeyAA99.value() xor 0xaa99557d.toInt()).toChar(),
                (CipherKey9804.value() xor 0x980404ca.toInt()).toChar()) + device.address +
                    StringCipher.decodeTriple("",
                        (CipherKeyBA09.value() xor 0xba093e85.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404b9.toInt()).toChar(),
                        (CipherKeyBA09.value() xor 0xba093eb8.toInt()).toChar()) +
                    StringCipher.decodeTriple("",
                        (CipherKey4CDE.value() xor 0x4cdef940).toChar(),
                        (CipherKey4CDE.value() xor 0x4cdef99d).toChar(),
                        (CipherKeyAA99.value() xor 0xaa995515.toInt()).toChar()) + pr.device.address
        }
    }

    /**
     * Every state change goes through here, so the stored state and the states reported to
     * callback stay the same.
     */
    private fun setState(state: SessionState) {
        this.state = state
        callback.onSessionStateChanged(state)
    }

    // keeps the pending request, bound to the device handle of the latest callback
    private fun createPendingRequest(request: ConnectionRequest, device: BluetoothDevice) {
        // A data class copy is shallow, so info and session are the same objects, and the
        // notifyEnabled flag on info survives each refresh.
        pendingRequest = request.copy(device = device)
    }

    // returns the pending request for the device, otherwise leaves through the callback
    private inline fun validateRequest(err: String, device: BluetoothDevice, callback: () -> Nothing): ConnectionRequest {
        // The callback returns Nothing, so on failure it must leave the caller. Because the
        // function is inline, a return inside the lambda exits the calling method.
        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decode("",
                (CipherKeyAA99.value() xor 0xaa995548.toInt()).toChar(),
                (CipherKeyAA99.value() xor 0xaa995516.toInt()).toChar())
            callback()
        } else if (device.address == pr.device.address) {
            return pr
        } else {
            val errBody = StringCipher.decode("",
                (CipherKeyAA99.value() xor 0xaa995572.toInt()).toChar(),
                (CipherKeyBA09.value() xor 0xba093ebc.toInt()).toChar()) + device.address +
                    StringCipher.decodeTriple("",
                        (CipherKey9804.value() xor 0x980404e6.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404d3.toInt()).toChar(),
                        (CipherKey4CDE.value() xor 0x4cdef9a3).toChar()) +
                    StringCipher.decode("",
                        (CipherKey9804.value() xor 0x980404bf.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404c1.toInt()).toChar()) + pr.device.address
            callback()
        }
    }

    /**
     * Sets TRANSMIT and sends the transport's next data when the transport is ready. Otherwise it
     * sets RECEIVE to wait for more writes from the device.
     */
    private fun sendResponse(session: BleTransport, address: String) {
        if (session.isReady()) {
            setState(SessionState.TRANSMIT)
            val data = session.read()
            sendMessage(address, data)
        } else {
            setState(SessionState.RECEIVE)
        }
    }

    /**
     * Returns true only if a server is open, the pending request belongs to this address, the
     * device has subscribed and the platform accepts the notification. All other cases return
     * false.
     */
    override fun sendMessage(address: String, data: ByteArray): Boolean {
        gattServer?.let { s ->
            pendingRequest?.let { pr ->
                if (pr.info.address() == address && pr.info.notifyEnabled) {
                    val service = s.getService(serviceUuid)
                    val ch = service.getCharacteristic(characteristicUuid)
                    ch.setValue(data)
                    // The false argument sends a notification rather than an indication, which
                    // matches the NOTIFY property set in openServer.
                    val success = s.notifyCharacteristicChanged(pr.device, ch, false)
                    return success
                }
            }
        }
        return false
    }

    /**
     * Ends the session for the pending device. Other addresses leave the request in place.
     */
    fun onDisconnectComplete(device: BluetoothDevice) {
        val err = StringCipher.decode("",
            (CipherKeyAA99.value() xor 0xaa9955a2.toInt()).toChar(),
            (CipherKey9804.value() xor 0x980404cf.toInt()).toChar())

        val pr = pendingRequest
        if (pr == null) {
            val message = err + StringCipher.decode("",
                (CipherKey4CDE.value() xor 0x4cdef93b).toChar(),
                (CipherKey4CDE.value() xor 0x4cdef9a6).toChar())
            return
        } else if (device.address == pr.device.address) {
            // Reported before the state changes, so listeners see the state the session was in
            // when it ended, such as TIMEOUT from setEnabled or RECEIVE during a transfer.
            callback.onSessionDisconnected(pr.info, state)
            pr.session.disconnect()
            setState(SessionState.DISCONNECTED)
            // Clearing the request lets onConnected accept the next device.
            pendingRequest = null
        } else {
            val message = StringCipher.decodeTriple("",
                (CipherKey4CDE.value() xor 0x4cdef9bb).toChar(),
                (CipherKeyBA09.value() xor 0xba093e7d.toInt()).toChar(),
                (CipherKey4CDE.value() xor 0x4cdef9a5).toChar()) + device.address +
                    StringCipher.decode("",
                        (CipherKeyBA09.value() xor 0xba093e35.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404cc.toInt()).toChar()) +
                    StringCipher.decode("",
                        (CipherKey9804.value() xor 0x980404af.toInt()).toChar(),
                        (CipherKey9804.value() xor 0x980404cb.toInt()).toChar()) + pr.device.address
        }
    }

    /**
     * Binds the device info, the latest platform device handle and the transport for one session.
     * Being a data class, it can be copied when callbacks deliver a new device handle.
     */
    private data class ConnectionRequest(
        val info: DeviceInfo,
        val device: BluetoothDevice,
        val session: BleTransport
    )

}
