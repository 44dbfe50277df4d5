/*
 * Declares read-only Bluetooth Low Energy settings that implementations supply: device identity
 * strings, advertising and connection timing, and security and retry switches.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningType

interface BleConfig {

    val serviceUuid: String

    val vendorId: String?

    val manufacturer: String

    val modelName: String?

    val firmwareVersion: String

    val deviceName: String?

    val openingTypes: Set<OpeningType?>?

    val advertisingChannels: List<Int>

    val mtuSize: Int

    val latency: Int

    val supervisionTimeout: Int

    val scanWindow: Int

    val isScanEnabled: Boolean

    val securityLevel: Int

    val timestampMillis: Long

    val connectTimeout: Int
    val isAutoReconnect: Boolean
    val isLegacyMode: Boolean
    val retryCount: Int
    val isBondingEnabled: Boolean
    val isEncryptionRequired: Boolean
    val advertisingInterval: Int
}
