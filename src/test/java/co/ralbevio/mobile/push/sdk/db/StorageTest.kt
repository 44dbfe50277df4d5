/*
 * Exercises the SDK's database layer on Robolectric: query validation in DatabaseHelper's
 * database, transactions run through the helper, and the mapping of MissedAction rows by the
 * notification action registry. Each test starts with freshStart and ends with reset; the row
 * counts of 1 rely on the events table starting empty.
 */
package co.ralbevio.mobile.push.sdk.db

import android.content.ContentValues
import co.ralbevio.mobile.push.sdk.PushTestSupport
import co.ralbevio.mobile.push.sdk.api.notification.MissedAction
import co.ralbevio.mobile.push.sdk.api.notification.NotificationActionRegistryManagerDatabaseHelper
import co.ralbevio.mobile.push.sdk.db.android.AndroidDatabaseOpenHelperWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val app get() = PushTestSupport.app

    @After
    fun tearDown() {
        PushTestSupport.awaitLifecycle()
        PushTestSupport.reset()
    }

    @Before
    fun setUp() {
        PushTestSupport.freshStart()
    }

    /**
     * Counts rows through the given helper's readable database; use closes the cursor.
     */
    private fun count(helper: AndroidDatabaseOpenHelperWrapper): Int =
        helper.readableDatabase.rawQuery("SELECT COUNT(*) FROM events", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun queryRunsOnlyWhenEveryClausePassesValidation() {
        // This database's query returns null instead of a cursor when a clause fails validation.
        val db = AndroidDatabaseOpenHelperWrapper.DatabaseHelper(app).writableDatabase
        db.insert("events", null, ContentValues().apply { put("extras", "{}") })

        // A bound selection parameter and a plain order column pass, so the one inserted row comes
        // back.
        db.query("events", null, "id = ?", arrayOf("1"), null, null, "id").use { assertEquals(1, it.count) }
        // A second statement after ";" in the selection, a "--" comment in the order clause and a
        // join of two tables each make query return null.
        assertNull(db.query("events", null, "id = 1; DELETE FROM events", null, null, null, null))
        assertNull(db.query("events", null, null, null, null, null, "id -- comment"))
        assertNull(db.query("events e, registration_tasks", null, null, null, null, null, null))
        // Still one row, so the rejected selection's DELETE never ran.
        db.query("events", null, null, null, null, null, null).use { assertEquals(1, it.count) }
    }

    @Test
    fun helperTransactionCommitsOnlyWhenMarkedSuccessful() {
        val helper = AndroidDatabaseOpenHelperWrapper.DatabaseHelper(app)
        helper.beginTransaction()
        helper.writableDatabase.insert("events", null, ContentValues().apply { put("extras", "a") })
        // Ending without setTransactionSuccessful rolls back row "a", so the count is 0.
        helper.endTransaction()
        assertEquals(0, count(helper))

        helper.beginTransaction()
        helper.writableDatabase.insert("events", null, ContentValues().apply { put("extras", "b") })
        helper.setTransactionSuccessful()
        helper.endTransaction()
        helper.close()
        // The helper is closed and a new one opened, so the committed row "b" was written to the
        // database, not just held by the open connection.
        assertEquals(1, count(AndroidDatabaseOpenHelperWrapper.DatabaseHelper(app)))
    }

    @Test
    fun ormMapsRowsBothWaysThroughDatabaseHelper() {
        val access = NotificationActionRegistryManagerDatabaseHelper(app).missedActionAccess
        assertNotNull(access)
        val missed = MissedAction("coupon", "Open", "spring", "m-7", mapOf("value" to "X1", "n" to "2"), true)
        access.add(missed)
        // An action of another type, so getUndeliveredMissedAction must filter by type.
        access.add(MissedAction("other", "Open", null, null, emptyMap(), false))

        val read = access.getUndeliveredMissedAction("coupon").single()
        assertEquals(missed.id, read.id)
        assertEquals("Open", read.actionName)
        assertEquals("m-7", read.mailingId)
        assertEquals(mapOf("value" to "X1", "n" to "2"), read.payload)
        assertTrue(read.fromNotification)
        // Compared in milliseconds, so the stored received date keeps millisecond precision.
        assertEquals(missed.received.time, read.received.time)
        assertNull(read.delivered)

        read.setDelivered()
        access.update(read)
        // setDelivered and update write the delivered mark back, and a new helper then finds no
        // undelivered "coupon" action.
        assertTrue(NotificationActionRegistryManagerDatabaseHelper(app).missedActionAccess
            .getUndeliveredMissedAction("coupon").isEmpty())
    }
}
