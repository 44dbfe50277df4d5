// Stand-in for a BLE lock (a device that cannot be had here). It holds a lock's state and computes
// the advertisement a lock of that state sends: the A7FE service, the name
// "<serial>.<system code, 8 hex digits>.<Base64 header>" and manufacturer data with a status record
// (the layout TlvParser reads). A test hands the advertisement to Robolectric's Bluetooth scanner.
// Its GATT side (gattService + link) answers the framework's LockProtocol frames computed from what
// it is sent: it verifies the permission's signature with the environment key it shares with the
// sync server, derives the session key, decrypts and compares the PIN, and opens (then advertises
// "door unlocked"). Tests hand its service and callback to Robolectric's BluetoothGatt shadow.
package stubs.trframework

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import com.brivono.fs.trframework.LockProtocol
import com.brivono.fs.trframework.NextGenCredential
import com.brivono.fs.trframework.NextGenProtocol
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.KeyPairGenerator
import java.security.SecureRandom
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.Base64

class StandInLock(
    val serial: Long,
    val systemCode: Long,
    /** Hardware revision: the top nibble is the capability mode code. */
    val productCode: Int = 0x0101,
    /** Capability bits (see CapabilityMap): access code, module code and timed access by default. */
    val capabilities: Int = 0x0B,
) {
    var doorUnlocked = false
    var doorOpen = false
    var deadbolt = false
    var rtcResetNeeded = false
    var battery = 90
    var pin = "1234"
    var firmwareVersion = 7
    var familyCode = 1
    /** The environment public key (X||Y) the lock trusts: the sync server's. */
    var environmentKey = ByteArray(0)
    /** The time (ms since the epoch) the lock's clock was last set to, and when (phone time). */
    var clock = System.currentTimeMillis()
    private var clockSetAt = clock
    /** The audit log (LockProtocol.auditEntry), oldest first. */
    val audit = mutableListOf<ByteArray>()
    /** The settings last written to the lock (the config JSON the phone sent), handed back on reads. */
    var settings = "{}".toByteArray()
    /** The local-time offset (s) the last phone gave with its authorization. */
    var clockAdjustment = 0

    private val keys = KeyPairGenerator.getInstance("EC").run {
        initialize(ECGenParameterSpec("secp256r1"))
        generateKeyPair()
    }
    private val publicKey = (keys.public as ECPublicKey).w.let { fixed32(it.affineX) + fixed32(it.affineY) }
    private val privateKey = fixed32((keys.private as ECPrivateKey).s)
    private val random = SecureRandom()
    private var reader = LockProtocol.Reader()
    private var mtu = 23
    private var nonce: ByteArray? = null
    private var sessionKey: ByteArray? = null
    private val notify = BluetoothGattCharacteristic(LockProtocol.NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        .apply { addDescriptor(BluetoothGattDescriptor(LockProtocol.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE)) }

    /** The lock's GATT service: the phone writes one characteristic and is notified on the other. */
    val gattService = BluetoothGattService(LockProtocol.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(LockProtocol.WRITE_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        addCharacteristic(notify)
    }

    val notifyCharacteristic: BluetoothGattCharacteristic get() = notify

    /**
     * The callback a connected phone's GATT events go through: each one is handed on to the phone's
     * callback; a whole frame written to the lock is answered with notifications.
     */
    fun link(phone: BluetoothGattCallback): BluetoothGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) endSession()
            phone.onConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            phone.onDescriptorWrite(gatt, descriptor, status)

        override fun onMtuChanged(gatt: BluetoothGatt, newMtu: Int, status: Int) {
            mtu = newMtu
            phone.onMtuChanged(gatt, newMtu, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            @Suppress("DEPRECATION") val packet = characteristic.value.clone()
            phone.onCharacteristicWrite(gatt, characteristic, status)
            val frame = reader.add(packet) ?: return
            LockProtocol.packets(answer(frame), mtu).forEach { phone.onCharacteristicChanged(gatt, notify, it) }
        }
    }

    private fun endSession() {
        reader = LockProtocol.Reader()
        nonce = null
        sessionKey = null
    }

    /** The lock's answer to one frame. */
    fun answer(frame: ByteArray): ByteArray {
        val command = LockProtocol.command(frame)
        val payload = LockProtocol.payload(frame)
        return when (command) {
            LockProtocol.CMD_HELLO -> {
                endSession()
                val n = ByteArray(LockProtocol.NONCE_LENGTH).also { random.nextBytes(it) }
                nonce = n
                LockProtocol.frame(command, LockProtocol.STATUS_OK, publicKey + n)
            }
            LockProtocol.CMD_AUTHORIZE -> LockProtocol.frame(command, authorize(payload), null)
            LockProtocol.CMD_RAW -> LockProtocol.frame(command, LockProtocol.STATUS_OK, host(payload))
            else -> {
                val key = sessionKey ?: return LockProtocol.frame(command, LockProtocol.STATUS_NOT_AUTHORIZED, null)
                val data = LockProtocol.unseal(key, nonce, payload)
                    ?: return LockProtocol.frame(command, LockProtocol.STATUS_NOT_AUTHORIZED, null)
                val (status, reply) = sessionCommand(command, data)
                LockProtocol.frame(command, status, if (status == LockProtocol.STATUS_OK) LockProtocol.seal(key, nonce, reply) else null)
            }
        }
    }

    private fun authorize(payload: ByteArray): Int {
        val n = nonce ?: return LockProtocol.STATUS_NOT_AUTHORIZED
        val command = try {
            NextGenProtocol.AuthorizeWithUserPinCodeCommandInEccMode.parseFrom(payload)
        } catch (e: Exception) {
            return LockProtocol.STATUS_BAD_CREDENTIAL
        }
        if (!LockProtocol.verifyAuthorization(environmentKey, command.authorization)) return LockProtocol.STATUS_BAD_CREDENTIAL
        val credential = NextGenCredential.KeyAuthorizationCredential.parseFrom(command.authorization.credential)
        val forLock = when (credential.authorizationType) {
            NextGenCredential.AuthorizationType.SingleLock -> credential.serialNumber.toLong() and 0xFFFFFFFFL == serial
            else -> BigInteger(1, credential.systemCode.toByteArray()).toLong() == systemCode
        }
        if (!forLock) return LockProtocol.STATUS_NO_PERMISSION
        val key = LockProtocol.sessionKey(privateKey, command.identity.phonePublicKey.toByteArray(), n)
            ?: return LockProtocol.STATUS_BAD_CREDENTIAL
        val code = LockProtocol.unseal(key, n, command.encryptedPINByKUserDeviceSecretKeyMethodECB.toByteArray())
        if (code == null || String(code) != pin) return LockProtocol.STATUS_INCORRECT_PIN
        clockAdjustment = command.clockAjustment
        sessionKey = key
        return LockProtocol.STATUS_OK
    }

    /** A command of an authorized session: its status and the reply to seal. */
    private fun sessionCommand(command: Int, data: ByteArray): Pair<Int, ByteArray> = when (command) {
        LockProtocol.CMD_OPEN, LockProtocol.CMD_SECONDARY_OPEN -> if (rtcResetNeeded) LockProtocol.STATUS_RTC_NOT_SET to ByteArray(0) else {
            audit.add(LockProtocol.auditEntry(time(),
                if (command == LockProtocol.CMD_OPEN) LockProtocol.AUDIT_OPEN else LockProtocol.AUDIT_SECONDARY_OPEN))
            doorUnlocked = true
            LockProtocol.STATUS_OK to summary()
        }
        LockProtocol.CMD_WRITE_RTC -> {
            clock = LockProtocol.readUint64(data)
            clockSetAt = System.currentTimeMillis()
            rtcResetNeeded = false
            LockProtocol.STATUS_OK to ByteArray(0)
        }
        LockProtocol.CMD_READ_CONFIG -> LockProtocol.STATUS_OK to summary() + settings
        LockProtocol.CMD_WRITE_CONFIG -> {
            settings = data
            LockProtocol.STATUS_OK to summary() + settings
        }
        LockProtocol.CMD_FLASH -> flash(data)
        LockProtocol.CMD_READ_AUDIT -> LockProtocol.STATUS_OK to audit.fold(ByteArray(0)) { log, entry -> log + entry }
        LockProtocol.CMD_HOST -> LockProtocol.STATUS_OK to host(data)
        else -> LockProtocol.STATUS_UNKNOWN_COMMAND to ByteArray(0)
    }

    private var firmware: ByteArray? = null
    private var firmwareLength = 0
    private var nextChunk = 0

    /** One chunk of a firmware transfer; at its end the lock checks the image and runs its version. */
    private fun flash(chunk: ByteArray): Pair<Int, ByteArray> {
        val b = ByteBuffer.wrap(chunk)
        when (chunk.firstOrNull()?.toInt()) {
            LockProtocol.FLASH_START -> {
                firmwareLength = b.getInt(1)
                firmware = ByteArray(0)
                nextChunk = 0
            }
            LockProtocol.FLASH_DATA -> {
                val image = firmware
                if (image == null || b.getShort(1).toInt() and 0xFFFF != nextChunk) return LockProtocol.STATUS_FLASH_FAILED to ByteArray(0)
                firmware = image + chunk.copyOfRange(3, chunk.size)
                nextChunk++
            }
            LockProtocol.FLASH_END -> {
                val image = firmware
                firmware = null
                val version = LockProtocol.firmwareVersionOf(image)
                if (image == null || image.size != firmwareLength || version < 0) return LockProtocol.STATUS_FLASH_FAILED to ByteArray(0)
                firmwareVersion = version
                return LockProtocol.STATUS_OK to summary()
            }
            else -> return LockProtocol.STATUS_FLASH_FAILED to ByteArray(0)
        }
        return LockProtocol.STATUS_OK to ByteArray(0)
    }

    /** The lock's time: its clock runs on from when it was set; 0 while it needs setting. */
    private fun time() = if (rtcResetNeeded) 0L else clock + System.currentTimeMillis() - clockSetAt

    private fun summary() = LockProtocol.summary(0, battery * 40 / 100, serial, systemCode, familyCode, productCode,
        firmwareVersion, time())

    /** The lock's host answers a command with its bytes in reverse order. */
    private fun host(data: ByteArray) = data.reversedArray()

    private val flags: Int
        get() = (if (doorUnlocked) 0x01 else 0) or (if (doorOpen) 0x02 else 0) or (if (deadbolt) 0x04 else 0) or
            (if (rtcResetNeeded) 0x80 else 0)

    /** The header's nibbles as BeaconPeripheral decodes them (format 0). */
    private fun header(): ByteArray {
        val major = productCode shr 8 and 0xFF
        val minor = productCode and 0xFF
        val b = IntArray(6)
        b[0] = (major shr 4) shl 4
        b[1] = ((minor shr 4) shl 4) or (major and 0x0F)
        b[2] = ((capabilities shr 4) shl 4) or (minor and 0x0F)
        b[3] = capabilities and 0x0F
        return ByteArray(6) { b[it].toByte() }
    }

    fun advertisement(): ByteArray {
        val name = "%d.%08X.%s".format(serial, systemCode, Base64.getEncoder().encodeToString(header())).toByteArray()
        val status = byteArrayOf(0x01, 6, serial.toByte(), (serial shr 8).toByte(), (serial shr 16).toByte(),
            (serial shr 24).toByte(), flags.toByte(), battery.toByte())
        val manufacturer = byteArrayOf(0x0A, 0x00) + status
        return ad(0x01, byteArrayOf(0x06)) + ad(0x03, byteArrayOf(0xFE.toByte(), 0xA7.toByte())) + ad(0x09, name) +
            ad(0xFF, manufacturer)
    }

    private fun ad(type: Int, data: ByteArray) = byteArrayOf((data.size + 1).toByte(), type.toByte()) + data

    private companion object {
        fun fixed32(n: BigInteger): ByteArray {
            val b = n.toByteArray()
            return if (b.size >= 32) b.copyOfRange(b.size - 32, b.size) else ByteArray(32 - b.size) + b
        }
    }
}
