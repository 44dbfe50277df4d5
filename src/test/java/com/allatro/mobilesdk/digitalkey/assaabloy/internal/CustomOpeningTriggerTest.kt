/*
 * Feeds a CustomOpeningTrigger a series of reader-connection results and checks the statuses it
 * emits, in order. The test observer subscribes to currentStatus before any event, so all six
 * emissions are captured.
 */
package com.allatro.mobilesdk.digitalkey.assaabloy.internal

import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The opening status a door's reader connection ends with, as the key's scan reads it. */
@RunWith(RobolectricTestRunner::class)
class CustomOpeningTriggerTest {
    @Test
    fun lockVerdictInThePayloadWinsOverTheReportedStatus() {
        val trigger = CustomOpeningTrigger(RuntimeEnvironment.getApplication(), PrintLogger)
        val statuses = trigger.currentStatus.test()

        trigger.onReaderConnectionClosed(null, OpeningResult(OpeningStatus.REJECTED, byteArrayOf(0, 7), null))
        trigger.onReaderConnectionClosed(null, OpeningResult(OpeningStatus.SUCCESS, byteArrayOf(3), null))
        trigger.onReaderConnectionClosed(null, OpeningResult(OpeningStatus.BUSY, byteArrayOf(), null))
        trigger.onReaderConnectionClosed(null, OpeningResult(OpeningStatus.SUCCESS, null, null))
        trigger.onReaderConnectionFailed(null, null, null)
        trigger.onReaderConnectionFailed(null, null, OpeningStatus.TIMED_OUT)

        // Inputs pair with outputs as follows. REJECTED with payload 0,7 is emitted as SUCCESS,
        // and SUCCESS with payload 3 as REJECTED, so the payload decides. An empty payload keeps
        // BUSY and a null payload keeps SUCCESS. A failure with no status becomes REJECTED, and
        // one with TIMED_OUT keeps it.
        statuses.assertValues(
            OpeningStatus.SUCCESS, OpeningStatus.REJECTED, OpeningStatus.BUSY, OpeningStatus.SUCCESS,
            OpeningStatus.REJECTED, OpeningStatus.TIMED_OUT
        )
    }
}
