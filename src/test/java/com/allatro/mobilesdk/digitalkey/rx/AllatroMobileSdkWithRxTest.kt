/*
 * Tests the Rx SDK's main account and reservation calls against a demo server. build(fcmToken)
 * creates a new SDK over the same server and credentials each time, and the lazy sdk property is
 * the default one built with the first push token. The tests cover registering the app install and
 * keeping its push token current across updates and rebuilds, reading and importing reservations,
 * sending folio and early check-in tickets, and destroy, which deletes the install and makes later
 * calls fail.
 */
package com.allatro.mobilesdk.digitalkey.rx

import com.allatro.api.sdk.models.TicketStatus
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.LoyaltyReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneValidationChannel
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult
import com.allatro.mobilesdk.digitalkey.startDemoServer
import com.allatro.stubs.str
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AllatroMobileSdkWithRxTest {
    private val server = startDemoServer()
    private val credentials = ServerTokenProvider(server, "u-1")

    private fun build(fcmToken: String) = AllatroMobileSdkWithRx.build(
        RuntimeEnvironment.getApplication(), CustomEnvironment(server.baseUrl), credentials, "com.example.guest",
        emptyList(), logger = PrintLogger, fcmToken = fcmToken
    ).blockingGet()

    /**
     * JUnit makes a new instance per test, so this is built at most once per test, on first
     * access.
     */
    private val sdk by lazy { build("fcm-1") }

    @After
    fun stop() = server.stop()

    /**
     * single() fails if the server holds no install or more than one. That makes every use of this
     * helper also check that no duplicate install was created.
     */
    private fun serverInstall() = server.state.appInstalls.values.single()

    @Test
    fun buildRegistersTheAppInstallAndKeepsItsPushTokenCurrent() {
        // The first access builds the SDK, and with it the app install on the server.
        assertEquals("Lovelace", sdk.getUserInfo().blockingGet().lastName)
        assertEquals(serverInstall().id, sdk.getAppInstall().blockingGet())
        assertEquals("fcm-1", serverInstall().attributes.str("message_platform_id"))
        assertEquals("com.example.guest", serverInstall().attributes.str("application_id"))

        // The update changes the token on the existing install record rather than creating a new
        // one.
        sdk.updateFcmToken("fcm-2").blockingAwait()
        assertEquals("fcm-2", serverInstall().attributes.str("message_platform_id"))

        // A second build with the same credentials and context reuses the stored install id. It
        // only sends the new token.
        val again = build("fcm-3")
        assertEquals(serverInstall().id, again.getAppInstall().blockingGet())
        assertEquals("fcm-3", serverInstall().attributes.str("message_platform_id"))
    }

    @Test
    fun readsReservations() {
        assertEquals(listOf("res-1", "res-2"), sdk.getActiveReservationsList().blockingGet().map { it.id })
        assertEquals("102", sdk.getReservationById("res-2").blockingGet()?.room)
        // An unknown reservation completes empty, giving null rather than an error.
        assertNull(sdk.getReservationById("res-3").blockingGet())
        assertEquals("res-1", sdk.getMostRecentCheckedInReservation().blockingGet()?.id)
    }

    @Test
    fun importsReservationsThreeWays() {
        assertTrue(sdk.tryToImportReservation("CONF3", "Lovelace").blockingGet() is ReservationImportResult.Success)
        assertTrue(sdk.tryToImportReservationByLoyaltyNumber("L-100", "Lovelace").blockingGet() is LoyaltyReservationImportResult.Success)
        // The server keeps the code it sent per phone number, and the test reads it back to finish
        // the phone import.
        sdk.verifyPhoneNumber("+15550100", PhoneValidationChannel.SMS, Locale.US).blockingAwait()
        val code = server.state.sentCodes.getValue("+15550100")
        val byPhone = sdk.tryToImportReservationByPhoneNumber("+15550100", code, "Lovelace").blockingGet()
        assertEquals(listOf("res-5"), (byPhone as PhoneReservationImportResult.Success).reservationsWithDetails.map { it.id })
        // Two starting reservations plus three imported ones: 2 + 3 = 5.
        assertEquals(5, sdk.getActiveReservationsList().blockingGet().size)
    }

    @Test
    fun sendsFolioAndEarlyCheckInRequestsAsTickets() {
        // Each request becomes a ticket on the server, stored in the order it was made.
        val folio = sdk.emailFolio("res-1", "ada@example.org").blockingGet()
        val early = sdk.requestExpeditedCheckIn("res-2", "Arriving by train", 1_765_000_000_000).blockingGet()

        assertEquals(TicketStatus.NEW, folio.status)
        val tickets = server.state.tickets.map { it.json }
        assertEquals(listOf(folio.id, early.id), tickets.map { it.str("_id") })
        assertEquals(listOf("email_folio", "expedited_check_in"), tickets.map { it.str("type") })
        assertEquals("ada@example.org", tickets[0].getAsJsonObject("body").str("email"))
        // Each ticket carries the room of its own reservation: 101 for res-1 and 102 for res-2.
        assertEquals(listOf("101", "102"), tickets.map { it.str("room") })
        assertEquals("Arriving by train", tickets[1].getAsJsonObject("body").str("notes"))
    }

    @Test
    fun destroyRemovesTheAppInstallAndEndsTheSdk() {
        // The install is fetched first so that destroy has a registered install to delete.
        sdk.getAppInstall().blockingGet()
        sdk.destroy().blockingAwait()
        assertTrue(server.state.appInstalls.isEmpty())
        // Calls after destroy fail with IllegalStateException instead of reaching the server.
        val error = runCatching { sdk.getActiveReservationsList().blockingGet() }.exceptionOrNull()
        assertTrue(error is IllegalStateException && error.message!!.startsWith("SDK has been destroyed"))
    }
}
