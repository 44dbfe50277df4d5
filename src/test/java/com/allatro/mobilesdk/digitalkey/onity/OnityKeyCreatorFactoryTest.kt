/*
 * Tests issuing digital keys through the Rx SDK when it is built with OnityKeyCreatorFactory, with
 * a simulated lock standing in for a door. The SDK is built once per test instance against a key
 * server. Two helpers drive the main looper: key() waits for getDigitalKey to emit, and
 * firstResult() scans until the first unlock result arrives, making the simulated lock advertise
 * on each pass when one is given. The tests check the issued key, the framework's authorization,
 * the lock list, a successful unlock, and how a revoked key is reported and later removed by
 * synchronization.
 */
package com.allatro.mobilesdk.digitalkey.onity

import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.LockInRange
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.UnlockResult
import com.allatro.mobilesdk.digitalkey.awaitMain
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx
import com.allatro.mobilesdk.digitalkey.rx.DigitalKeyWithRx
import com.allatro.mobilesdk.digitalkey.startKeyServer
import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendState
import com.allatro.stubs.keys
import com.brivono.fs.trframework.TRFramework
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Room keys and doors of the framework lock, from `build(...)` with [OnityKeyCreatorFactory]. */
@RunWith(RobolectricTestRunner::class)
class OnityKeyCreatorFactoryTest {
    private val server = startKeyServer()
    /**
     * The build is blocking inside the field initializer, so every test starts with a ready SDK
     * that supports this lock type.
     */
    private val sdk = AllatroMobileSdkWithRx.build(
        RuntimeEnvironment.getApplication(), CustomEnvironment(server.baseUrl), ServerTokenProvider(server, "u-1"),
        "com.example.guest", listOf(OnityKeyCreatorFactory()), logger = PrintLogger, fcmToken = "fcm-1"
    ).blockingGet()

    @After
    fun stop() = server.stop()

    private fun key(reservationId: String): DigitalKeyWithRx {
        // test() subscribes at once, and awaitMain pumps the main looper until the Single gives a
        // value or an error. assertNoErrors then turns an error into a test failure.
        val key = sdk.getDigitalKey(reservationId).test()
        awaitMain { key.valueCount() + key.errorCount() > 0 }
        return key.assertNoErrors().values().single()
    }

    /**
     * Without a lock, nothing advertises, so the result must come from the key itself.
     */
    private fun firstResult(key: DigitalKeyWithRx, lock: LockInRange? = null): UnlockResult {
        val results = key.startScanning().test()
        awaitMain { lock?.advertise(); results.valueCount() > 0 }
        // Disposing the test observer ends the scan before the next step.
        results.dispose()
        return results.values().first()
    }

    @Test
    fun keyIsIssuedAndOpensTheDoor() {
        // A common-area location for the same affiliate makes the lock list grow by a second
        // entry, flagged as common area.
        server.state.locations["loc-pool"] = BackendState.Location("loc-pool", "aff-1", null, obj("name" to "Pool", "common_area" to true))
        val lock = LockInRange()

        val key = key("res-1")

        // single() also proves that issuing one key created exactly one key on the server.
        val issued = server.state.keys.keys.values.single()
        assertEquals("active", issued.status)
        assertEquals(issued.id, key.keyId)
        // Issuing the key must have authorized the lock framework's shared instance.
        assertTrue(TRFramework.sharedInstance().isAuthorized)
        assertTrue(sdk.hasDigitalKey("res-1").blockingFirst())
        // The room location comes first, and the added common-area location has its first flag
        // set.
        assertEquals(
            listOf(AllatroLock("loc-101", AllatroLockType.ONITY, false, false), AllatroLock("loc-pool", AllatroLockType.ONITY, true, false)),
            sdk.getLocksForReservation("res-1").blockingGet()
        )

        assertEquals(UnlockResult.UNLOCK_SUCCESS, firstResult(key, lock))
        assertTrue(lock.lock.doorUnlocked)
    }

    @Test
    fun revokedKeyIsReportedAndRemovedBySync() {
        // Both keys are issued on their first poll.
        server.state.keys.pendingPolls = 0
        val first = key("res-1")
        // The second key is fetched only for its effect on the framework. The revoke step below
        // relies on that.
        key("res-2")

        server.state.keys.revoke(first.keyId)
        // The framework now holds the other key's authorization: the revoked code is refused.
        assertEquals(UnlockResult.UNLOCK_FAIL_KEY_REVOKED, firstResult(first))

        // Synchronizing res-1 picks up the server's revoke and removes the local key. The res-2
        // key is left in place until removed explicitly.
        sdk.synchronizeKeyStatus("res-1").blockingAwait()
        assertFalse(sdk.hasDigitalKey("res-1").blockingFirst())
        assertTrue(sdk.hasDigitalKey("res-2").blockingFirst())
        sdk.removeDigitalKey("res-2").blockingAwait()
        assertFalse(sdk.hasDigitalKey("res-2").blockingFirst())
    }
}
