/*
 * Adapts the MobileKeysApi singleton to MobileKeysApiWrapper and drives scanning for one key
 * through the shared CustomOpeningTrigger. initialize must run before startScanning, which reads
 * the keys and the reader controller from the same instance.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import android.content.Context

import com.assaabloy.mobilekeys.api.ApiConfiguration
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.allatro.android.logger.Logger

internal class MobileKeysApiWrapperImpl(val context: Context,
                                        val openingTrigger: CustomOpeningTrigger,
                                        val logger: Logger)
  : MobileKeysApiWrapper {

  private val mobileKeysApi = MobileKeysApi.getInstance()

  override fun isInitialized(): Boolean {
    return mobileKeysApi.isInitialized
  }

  override fun getMobileKeys(): MobileKeys {
    return mobileKeysApi.mobileKeys
  }

  override fun initialize(apiConfiguration: ApiConfiguration,
                          scanConfiguration: ScanConfiguration) {
    mobileKeysApi.initialize(context, apiConfiguration, scanConfiguration)
  }

  @Throws(MobileKeysException::class)
  override fun startScanning(keyId: String) {
    // first throws when no key matches the filter, and parseInt throws on a non-numeric card
    // number; card number "42" gives lock service codes [42]. Codes and trigger are set before
    // scanning starts, and HCE is enabled after.
    val mobileKey = mobileKeysApi.mobileKeys.listMobileKeys().first(aahKeyFilter(keyId))
    mobileKeysApi.readerConnectionController.scanConfiguration.lockServiceCodes = intArrayOf(
        Integer.parseInt(mobileKey.cardNumber))
    mobileKeysApi.readerConnectionController.scanConfiguration.rootOpeningTrigger.add(
        openingTrigger)
    mobileKeysApi.readerConnectionController.startScanning()
    mobileKeysApi.readerConnectionController.enableHce()
  }

  /**
   * Does nothing when not scanning; otherwise it disables HCE before stopping, reversing the start
   * order.
   */
  override fun stopScanning() {
    if (mobileKeysApi.readerConnectionController.isScanning) {
      mobileKeysApi.readerConnectionController.disableHce()
      mobileKeysApi.readerConnectionController.stopScanning()
    }
  }
}
