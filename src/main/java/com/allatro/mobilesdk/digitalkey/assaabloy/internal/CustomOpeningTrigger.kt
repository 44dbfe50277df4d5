/*
 * Watches for ASSA ABLOY readers during tap-based opening and turns each connection outcome into
 * an OpeningStatus event. While scanning, the SDK calls onScanReceived and then the connection
 * callbacks. The closed and failed callbacks push a status into a relay that callers observe
 * through currentStatus. onCreate registers this object as a connection listener through
 * ReaderRegisterWrapper, and onDestroy unregisters it.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import android.content.Context

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.TapOpeningTrigger
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper.ByteArrayHelper
import com.allatro.mobilesdk.digitalkey.assaabloy.internal.helper.ReaderRegisterWrapper

import io.reactivex.Observable

internal class CustomOpeningTrigger(private val context: Context,
                                    private val logger: Logger) : TapOpeningTrigger(context), ReaderConnectionListener {

  /**
   * PublishRelay never completes or errors, so subscribers stay attached across many openings, but
   * they only get statuses emitted after they subscribe.
   */
  private val status: Relay<OpeningStatus> = PublishRelay.create()
  /**
   * Exposed as a plain Observable so that only this class can emit statuses.
   */
  val currentStatus: Observable<OpeningStatus>
    get() = status

  private val readerRegister = ReaderRegisterWrapper()

  /**
   * Only logs the reader's ranges and capabilities; the returned action comes entirely from
   * TapOpeningTrigger through the super call.
   */
  override fun onScanReceived(reader: Reader?): OpeningTriggerAction {
    logger.info("AssaAbloy reader (lock) is found: " + reader?.log())

    // A null reader makes this comparison false, so it is logged as not valid.
    if (reader?.isInRange(OpeningType.PROXIMITY) == true) {
      logger.info("AssaAbloy reader (lock) is ready to be opened")
    } else {
      logger.info("AssaAbloy reader (lock) is not valid or out of range: bleReader=$reader")
    }

    return super.onScanReceived(reader)
  }

  override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?) {
    logger.info("AssaAbloy reader connection opened. Currently used opening type '$openingType'")
  }

  /**
   * When the payload holds data, didUnlock decides the result: true gives SUCCESS and false gives
   * REJECTED, overriding the SDK's openingStatus. A null or data-less payload falls back to
   * openingResult.openingStatus.
   */
  override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult) {
    logger.info("AssaAbloy reader (lock) connection closed, openingStatus: ${openingResult.openingStatus}")

    openingResult.statusPayload?.let {
      val payloadContainsData = ByteArrayHelper.containsData(it)
      if(payloadContainsData) {
        val didOpen = ByteArrayHelper.didUnlock(it)
        if (didOpen) {
          val reason = ByteArrayHelper.detailedUnlockReason(it)
          logger.info("Door opened, result: $reason")
          status.accept(OpeningStatus.SUCCESS)
        } else {
          val reason = ByteArrayHelper.detailedDidNotUnlockReason(it)
          logger.info("Door not opened, result: $reason")
          status.accept(OpeningStatus.REJECTED)
        }
      } else {
        status.accept(openingResult.openingStatus)
      }
    } ?: run {
      status.accept(openingResult.openingStatus)
    }
  }

  override fun onReaderConnectionFailed(
      reader: Reader?,
      openingType: OpeningType?,
      openingStatus: OpeningStatus?) {
    logger.info("AssaAbloy reader connection failed. openingStatus: '$openingStatus'")

    // A null status from the SDK is published as REJECTED, so subscribers always receive a value.
    status.accept(openingStatus ?: OpeningStatus.REJECTED)
  }

  /**
   * Dumps every range, support and state query for the scan log; it is called only through the
   * safe call in onScanReceived, so it never sees null.
   */
  private fun Reader.log(): String =
      StringBuilder().run {
        append("Reader: " + this@log + "\n")
        append("Info: " +
            "isInMotionRange=${isInMotionRange}\n" +
            "isInProximityRange=${isInProximityRange}\n" +
            "isInSeamlessRange=${isInSeamlessRange}\n" +
            "isNfcTapPreferred=${isNfcTapPreferred}\n" +
            "isInRange (APPLICATION SPECIFIC)=${isInRange(OpeningType.APPLICATION_SPECIFIC)}\n" +
            "isInRange (SEAMLESS)=${isInRange(OpeningType.SEAMLESS)}\n" +
            "isInRange (MOTION)=${isInRange(OpeningType.MOTION)}\n" +
            "isInRange (PROXIMITY)=${isInRange(OpeningType.PROXIMITY)}\n" +
            "name=${this@log.name}\n" +
            "address=${address()}\n" +
            "reader_state=${readerState()}\n" +
            "movement=${movement}\n" +
            "support_opening_type (APPLICATION_SPECIFIC)=${readerSupportsOpeningType(
                OpeningType.APPLICATION_SPECIFIC)}\n" +
            "support_opening_type (SEAMLESS)=${readerSupportsOpeningType(
                OpeningType.SEAMLESS)}\n" +
            "support_opening_type (MOTION)=${readerSupportsOpeningType(
                OpeningType.MOTION)}\n" +
            "support_opening_type (PROXIMITY)=${readerSupportsOpeningType(
                OpeningType.PROXIMITY)}\n")
      }.toString()

  /**
   * The base trigger is set up before this object is registered as a connection listener.
   */
  override fun onCreate() {
    super.onCreate()
    logger.info("AssaAbloy opening trigger started (lock scanning is started)")
    readerRegister.register(context, this)
  }

  /**
   * Unregisters after the base teardown, pairing with the registration made in onCreate.
   */
  override fun onDestroy() {
    super.onDestroy()
    logger.info("AssaAbloy opening trigger stopped")
    readerRegister.unregister()
  }
}
