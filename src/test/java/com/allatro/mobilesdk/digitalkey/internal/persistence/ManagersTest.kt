/*
 * Tests the reservation and key managers against a demo backend server. Each test builds the
 * managers over a real database, keystore and API client. Every manager gets
 * Schedulers.trampoline(), so every Rx call runs on the calling thread and blockingGet or
 * blockingAwait returns as soon as the work is done. The key manager reads reservations through
 * the same reservation DAO the reservation manager fills, so key tests fetch the reservation
 * before saving a key. The server is stopped after each test.
 */
package com.allatro.mobilesdk.digitalkey.internal.persistence

import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.internal.AllatroLockType
import com.allatro.mobilesdk.digitalkey.internal.api.clients.KcsBaseClientImpl
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroKey
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroLock
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroReservation
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkBuilderModule
import com.allatro.mobilesdk.digitalkey.internal.persistence.db.AllatroDatabase
import com.allatro.mobilesdk.digitalkey.startDemoServer
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ManagersTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own server state,
     * database and keystore.
     */
    private val server = startDemoServer()
    private val context = RuntimeEnvironment.getApplication()
    private val credentials = ServerTokenProvider(server, "u-1")
    /**
     * The API client comes from the SDK's own builder module and is aimed at the demo server's
     * base URL. It shares the credentials object with the client wrapper.
     */
    private val kcsBaseClient = KcsBaseClientImpl(
        AllatroSdkBuilderModule(context, credentials, CustomEnvironment(server.baseUrl), "app", false, false, PrintLogger)
            .client().api(KcsbaseApi::class.java),
        credentials, PrintLogger
    )
    private val database = AllatroDatabase(context, null)
    private val keystore = Keystore(context)
    /**
     * The trampoline scheduler keeps the managers' work synchronous, so assertions right after a
     * blocking call see the finished database state.
     */
    private val reservations = ReservationManagerImpl(database.reservationDao, kcsBaseClient, PrintLogger, Schedulers.trampoline())
    private val keys = KeyManagerImpl(
        database.keyDao, database.reservationDao, keystore, kcsBaseClient, AppInstallPersisterImpl(context), PrintLogger,
        Schedulers.trampoline()
    )

    @After
    fun stop() = server.stop()

    @Test
    fun reservationComesFromTheDatabaseFirstAndFromTheServerWhenAbsent() {
        val expected = AllatroReservation("res-1", "EXT-1", "loc-101", AllatroLockType.ONITY)
        // The first read misses the database, so the manager asks the server and stores the
        // answer. The next line checks that the stored row has the same location id.
        assertNull(database.reservationDao.getReservationById("res-1"))
        assertEquals(expected, reservations.getReservation("res-1").blockingGet())
        assertEquals("loc-101", database.reservationDao.getReservationById("res-1")?.locationId)

        // With the reservation gone from the server, an equal answer can only come from the
        // database row saved above.
        server.state.reservations.remove("res-1")
        assertEquals(expected, reservations.getReservation("res-1").blockingGet())
        // An id known neither locally nor to the server makes the Single fail rather than emit
        // null.
        assertTrue(runCatching { reservations.getReservation("res-2x").blockingGet() }.isFailure)

        // Once the local rows are cleared, res-1 is also missing on the server (removed above), so
        // the lookup fails.
        reservations.removeAllReservations().blockingAwait()
        assertTrue(runCatching { reservations.getReservation("res-1").blockingGet() }.isFailure)
    }

    @Test
    fun keyIsSavedWithItsLocksFoundAndRemoved() {
        // This puts res-1 into the database the key manager reads from.
        reservations.getReservation("res-1").blockingGet()
        val key = AllatroKey("key-1", "res-1")
        keys.saveKey(key).blockingAwait()
        // Material is stored under the key's keystoreId so the last assertion can show that
        // removeKey deletes it.
        keystore.put(key.keystoreId, "material")
        val locks = listOf(
            AllatroLock("101", AllatroLockType.ONITY, false, false),
            AllatroLock("Gym", AllatroLockType.ONITY, true, false)
        )
        // The second lock has its first flag set, unlike the room lock.
        keys.replaceLocks("res-1", locks).blockingAwait()

        assertTrue(keys.hasKey("res-1").blockingFirst())
        assertEquals(key, keys.getKey("res-1").blockingGet())
        assertEquals(locks, keys.getLocks("res-1").blockingGet())

        // Removal clears the key row and the keystore entry. hasKey then emits false, and getKey
        // completes empty, so blockingGet gives null.
        keys.removeKey("res-1").blockingAwait()
        assertFalse(keys.hasKey("res-1").blockingFirst())
        assertNull(keys.getKey("res-1").blockingGet())
        assertNull(keystore.get(key.keystoreId))
    }

    @Test
    fun withoutStoredLocksTheReservationRoomIsTheLock() {
        // No replaceLocks call is made for res-2, so getLocks falls back to one lock built from
        // the reservation's location id, with the second flag set.
        reservations.getReservation("res-2").blockingGet()
        keys.saveKey(AllatroKey("key-2", "res-2")).blockingAwait()
        assertEquals(listOf(AllatroLock("loc-102", AllatroLockType.ONITY, false, true)), keys.getLocks("res-2").blockingGet())
    }
}
