package app.reflect

import com.assaabloy.mobilekeys.api.ble.OpeningType

interface BleConfig {

    fun getServiceUuid(): String

    fun getVendorId(): String

    fun getManufacturer(): String

    fun getModelName(): String

    fun getFirmwareVersion(): String

    fun getDeviceName(): String?

    fun getOpeningTypes(): Set<OpeningType?>?

    fun getAdvertisingChannels(): List<Int?>?

    fun getMtuSize(): Int

    fun getLatency(): Int

    fun getSupervisionTimeout(): Int

    fun getScanWindow(): Int

    fun isScanEnabled(): Boolean

    fun getSecurityLevel(): Int

    fun getTimestampMillis(): Long

    fun getConnectTimeout(): Int
    fun getPowerLevel(): Int
    fun isAutoReconnect(): Boolean
    fun isLegacyMode(): Boolean
    fun getRetryCount(): Int
    fun isBondingEnabled(): Boolean
    fun isEncryptionRequired(): Boolean
    fun getAdvertisingInterval(): Int
}
