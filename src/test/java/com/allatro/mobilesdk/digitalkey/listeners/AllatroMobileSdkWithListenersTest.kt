/*
 * Tests the listener-style SDK, which delivers every result through Consumer or Runnable callbacks
 * on the main looper. Each callback made by collect() checks that it runs on the main thread and
 * appends its value to the shared received list, so successes and errors land in one list in
 * arrival order. await() runs a call, then pumps the Robolectric main looper until enough new
 * entries arrive or 20 seconds pass, and returns only those entries. build() also goes through
 * await, because the SDK instance itself arrives through onSuccess. The last test wraps a fake Rx
 * key in DigitalKeyWithListenersImpl to check thread hopping and unsubscribing without a server.
 */
package com.allatro.mobilesdk.digitalkey.listeners

import android.os.Looper
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.api.AllatroUser
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.DigitalKeyWithListenersImpl
import com.allatro.mobilesdk.digitalkey.internal.api.models.eva.AllatroEVAPassportDataResponse
import com.allatro.mobilesdk.digitalkey.listeners.AllatroMobileSdkWithListeners.KeyCreationError
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PaymentTypeInformation
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.startKeyServer
import com.allatro.mobilesdk.digitalkey.KeyCreatorFactory
import com.allatro.mobilesdk.digitalkey.LockInRange
import com.allatro.mobilesdk.digitalkey.awaitMain
import com.allatro.mobilesdk.digitalkey.onity.OnityKeyCreatorFactory
import com.allatro.stubs.keys
import com.allatro.stubs.checkIn
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit.RetrofitError

@RunWith(RobolectricTestRunner::class)
class AllatroMobileSdkWithListenersTest {
    /**
     * This server can issue keys as well as serve reservations and check-ins.
     */
    private val server = startKeyServer()

    @After
    fun stop() = server.stop()

    /** What the callbacks received, each checked to run on the main thread. */
    private val received = mutableListOf<Any?>()

    /**
     * A callback that runs off the main looper fails the test inside the callback itself.
     */
    private fun <T> collect() = Consumer<T> {
        assertTrue(Looper.myLooper() == Looper.getMainLooper())
        received += it
    }

    /** Makes the call, then idles the main looper until [count] more callbacks have come. */
    private fun await(count: Int = 1, call: () -> Unit): List<Any?> {
        // Only entries added after this point are returned. If the deadline passes first, the
        // shorter list makes the caller's single() or equality check fail instead of hanging.
        val before = received.size
        call()
        val end = System.currentTimeMillis() + 20_000
        while (received.size < before + count && System.currentTimeMillis() < end) {
            // Idling the shadow main looper runs posted callbacks. The short sleep lets the SDK's
            // background threads move forward between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return received.drop(before)
    }

    /**
     * onSuccess delivers the SDK. If onError fired instead, the cast fails and so does the test.
     */
    private fun build(keyCreatorFabrics: List<KeyCreatorFactory> = emptyList()) = await {
        AllatroMobileSdkWithListeners.build(
            RuntimeEnvironment.getApplication(), CustomEnvironment(server.baseUrl), ServerTokenProvider(server, "u-1"),
            "com.example.guest", keyCreatorFabrics, logger = PrintLogger, fcmToken = "fcm-1",
            onSuccess = collect(), onError = collect()
        )
    }.single() as AllatroMobileSdkWithListeners

    @Test
    fun deliversTheSdksResultsOnTheMainThread() {
        val sdk = build()
        // With no pending polls, the check-in task finishes on its first poll, so the state stream
        // later reports only SUCCESS.
        server.state.checkIn.pendingPolls = 0
        val user = await { sdk.getUserInfo(collect(), collect()) }.single() as AllatroUser
        assertEquals("Lovelace", user.lastName)
        val list = await { sdk.getActiveReservationsList(collect(), collect()) }.single() as List<*>
        assertEquals(2, list.size)
        // CONF3 is a confirmation number the demo server accepts for import.
        assertTrue(await { sdk.tryToImportReservation("CONF3", "Lovelace", collect(), collect()) }.single() is ReservationImportResult.Success)

        // The success Runnable appends directly and does no main-thread check. Only the error path
        // goes through collect().
        val started = Runnable { received += "started" }
        assertEquals(listOf("started"), await { sdk.startMobileCheckIn("res-2", CheckInRequestAttachmentsMap.EMPTY, PaymentTypeInformation.None, started, collect()) })
        assertEquals(listOf(TaskState.SUCCESS), await { sdk.observeMobileCheckInState("res-2", collect(), collect()) })

        val passport = IdVerificationDataResponse(provider = "eva", fullName = "Ada Lovelace", documentExpiration = "2035-01-31")
        // The four positional arguments are the passport data, reservation, application id and
        // device id.
        val eva = await { sdk.postV1EVAPassportData(passport, "res-2", "com.example.guest", "device-1", collect(), collect()) }
        assertEquals("verified", (eva.single() as AllatroEVAPassportDataResponse).status)
    }

    @Test
    fun reportsRefusedCallsAndKeyErrorsToOnError() {
        val sdk = build()
        // The demo server refuses check-in for res-1. The RetrofitError is delivered through the
        // error consumer, and the Runnable never runs.
        val refused = Runnable { received += "started" }
        val error = await { sdk.startMobileCheckIn("res-1", CheckInRequestAttachmentsMap.EMPTY, PaymentTypeInformation.None, refused, collect()) }
        assertTrue(error.toString(), error.single() is RetrofitError)
        // No key creator was given to build(...), so no lock type is supported.
        assertEquals(listOf(KeyCreationError.NOT_SUPPORTED_KEY_TYPE), await { sdk.getDigitalKey("res-1", collect(), collect()) })
        // After destroy, key lookups and removals fail: their callbacks stay silent and nothing
        // reaches the main thread's uncaught-exception handler (which ends an Android app).
        await { sdk.destroy(Runnable { received += "destroyed" }, collect()) }
        // From here on, any callback would grow received, so the count taken here must stay
        // unchanged.
        val before = received.size
        val crashes = mutableListOf<Throwable>()
        // Exceptions thrown on the test thread (the main looper thread under Robolectric) are
        // captured here instead of failing the run. The finally block restores the default
        // handler.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            sdk.hasDigitalKey("res-1", collect())
            sdk.removeDigitalKey("res-1", Runnable { received += "removed" })
            // The sleep gives background work time to finish and post anything to the main looper
            // before the single idle pass.
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertEquals(before, received.size)
    }

    @Test
    fun deliversADigitalKeyAndItsUnlockResult() {
        // The key is issued on the first poll, so getDigitalKey delivers without waiting.
        server.state.keys.pendingPolls = 0
        // The simulated lock only takes part when advertise() is called inside the awaitMain loop.
        val lock = LockInRange()
        val sdk = build(listOf(OnityKeyCreatorFactory()))
        val key = await { sdk.getDigitalKey("res-1", collect(), collect()) }.single() as DigitalKeyWithListeners
        // The key id must equal the single key id the server issued.
        assertEquals(server.state.keys.keys.keys.single(), key.keyId)

        val before = received.size
        // Both the result and the error land in received, so the slice taken after stopScanning
        // holds everything that arrived during the scan.
        key.startScanning(collect(), collect())
        awaitMain { lock.advertise(); received.size > before }
        key.stopScanning()
        assertEquals(listOf(UnlockResult.UNLOCK_SUCCESS), received.drop(before))
        assertTrue(lock.lock.doorUnlocked)
    }

    /** A key whose lock answers through [results]. */
    private class FakeRxKey(val results: PublishSubject<UnlockResult> = PublishSubject.create()) : DigitalKeyWithRx {
        var location: String? = null
        override fun getKeyId() = "key-1"
        override fun startScanning() = results
        override fun startScanningAtLocation(locationName: String) = results.also { location = locationName }
    }

    @Test
    fun keyReportsUnlockResultsOnTheMainThreadUntilScanningStops() {
        val rxKey = FakeRxKey()
        val key: DigitalKeyWithListeners = DigitalKeyWithListenersImpl(rxKey)
        key.startScanningAtLocation("Pool", collect(), collect())
        assertEquals("Pool", rxKey.location)
        // The result is emitted from a separate thread, so its arrival through collect() shows
        // that the wrapper moves delivery onto the main looper.
        assertEquals(listOf(UnlockResult.UNLOCK_SUCCESS), await { Thread { rxKey.results.onNext(UnlockResult.UNLOCK_SUCCESS) }.start() })
        key.stopScanning()
        // stopScanning must dispose the wrapper's subscription; otherwise the subject would still
        // have an observer.
        assertFalse(rxKey.results.hasObservers())

        // A new scan subscribes again to the same subject. Its terminal error reaches the error
        // consumer as the same exception instance.
        key.startScanning(collect(), collect())
        val failure = IllegalStateException("reader lost")
        assertEquals(listOf(failure), await { rxKey.results.onError(failure) })
    }
}
