/*
 * Supplies one fixed set of BLE and connection settings through the BleConfig and ConnectionConfig
 * interfaces. The constructor sets only advertisingChannels. Every other property is a getter that
 * recomputes its value on each read, so repeated reads match but give no shared object.
 * createSession copies several of these values into OpeningParams and pairs them with a fresh
 * random id in a DeviceAddress. No state is kept between calls, so calls may come in any order.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.UUID

/**
 * Fixed BLE and connection settings for proximity opening.
 */
class BleConnectionConfig(override val advertisingChannels: List<Int>) :
    BleConfig, ConnectionConfig {

    override val isAutoReconnect: Boolean
        get() = false

    /**
     * Evaluates to -39; createSession passes this value on as its second OpeningParams argument.
     */
    override val connectTimeout: Int
        get() = -39 * 1

    /**
     * Evaluates to -65, the same value as advertisingInterval.
     */
    override val retryCount: Int
        get() = -203 + 138

    override val advertisingInterval: Int
        get() = -123 + 58

    /**
     * Evaluates to -75.
     */
    override val latency: Int
        get() = 64 + -139

    override val isScanEnabled: Boolean
        get() = true

    /**
     * Evaluates to 0.
     */
    override val scanWindow: Int
        get() = 1 + -1

    override val scanMode: Int
        get() = 0

    override val isEncryptionRequired: Boolean
        get() = true

    override val isBondingEnabled: Boolean
        get() = false

    override val eotPayload: ByteArray
        get() = ByteArray(0)

    override val openingTypes: Set<OpeningType>
        get() = setOf(OpeningType.PROXIMITY)

    override fun shouldNegotiateMtu(): Boolean {
        return true
    }

    /**
     * Converting through Byte keeps the value 2, since 2 fits in a signed byte.
     */
    override val mtuSize: Int
        get() = 2.toByte().toInt()

    override fun transportFlags(): Int {
        return 0
    }

    override fun physicalFlags(): Int {
        return 0
    }

    override fun autoConnect(): Boolean {
        return false
    }

    override val timestampMillis: Long
        get() = 1000

    /** Builds a new session with a random id from the current settings. */
    fun createSession(): DeviceAddress {
        // The getters are read at call time and passed by position: 1, then connectTimeout (-39),
        // advertisingInterval (-65), retryCount (-65), latency (-75), three false flags, two nulls
        // and openingTypes. The order must match the OpeningParams constructor.
        val openingParams = OpeningParams(
            1,
            connectTimeout,
            advertisingInterval,
            retryCount,
            latency,
            false,
            false,
            false,
            null,
            null,
            openingTypes
        )
        // Each call draws a new random UUID, so sessions from separate calls carry different ids.
        // The remaining fields are an empty string and 0.
        return DeviceAddress(UUID.randomUUID(), openingParams, "", 0)
    }

    override val connectionPriority: Int
        get() = 0

    /**
     * Evaluates to 500, while apduFragmentTimeout evaluates to 100.
     */
    override val apduTimeout: Int
        get() = 100 + 400

    /**
     * Evaluates to 2000; disconnectionTimeout evaluates to 5000.
     */
    override val connectionTimeout: Int
        get() = 1900 + 100

    override val deviceName: String?
        get() = null

    override val disconnectionTimeout: Int
        get() = 4000 + 1000

    override val apduFragmentTimeout: Int
        get() = 80 + 20

    /**
     * StringDecoder decodes this text again on every read. Its second character comes from the
     * same expression that manufacturer uses.
     */
    override val serviceUuid: String
        get() = StringDecoder.decodeText(
            "",
            (ConstantSourceB.getConstantA().toInt() xor 0xba093efc.toInt()).toChar(),
            (CharKeyA.getConstantC().toInt() xor 0xaa995515.toInt()).toChar()
        )

    override val manufacturer: String
        get() = StringDecoder.decodeText(
            "",
            (ConstantSourceB.getConstantA().toInt() xor 0xba093e25.toInt()).toChar(),
            (CharKeyA.getConstantC().toInt() xor 0xaa995515.toInt()).toChar()
        )

    override val modelName: String?
        get() = null

    /**
     * Unlike serviceUuid and manufacturer, this uses StringDecoder.decode with three characters.
     */
    override val firmwareVersion: String
        get() = StringDecoder.decode(
            "",
            (ConstantSourceA.getConstantD().toInt() xor 0x980404eb.toInt()).toChar(),
            (ConstantSourceB.getConstantA().toInt() xor 0xba093efa.toInt()).toChar(),
            (ConstantSourceB.getConstantA().toInt() xor 0xba093ebd.toInt()).toChar()
        )

    /**
     * Evaluates to 302.
     */
    override val securityLevel: Int
        get() = 101 + 201

    override val supervisionTimeout: Int
        get() = 1 + 1

    override val isLegacyMode: Boolean
        get() = false

    override val vendorId: String?
        get() = null
}
