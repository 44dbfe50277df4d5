/*
 * Tests KcsBaseClientImpl against an in-process demo server, reached through the API client that
 * AllatroSdkBuilderModule builds for the server's base URL. ServerTokenProvider supplies the
 * tokens for user u-1 and counts its forced updates. JUnit creates a new test instance per method,
 * so the field initializers start a separate server with fresh state for each test, and @After
 * stops it. Tests change server.state to set up a case, then read results synchronously with
 * blockingGet or blockingAwait.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.api.sdk.models.TwilioVerificationChannel
import com.allatro.api.sdk.models.TwilioVerificationLocale
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationKeyType
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.internal.di.AllatroSdkBuilderModule
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.LoyaltyReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PhoneReservationImportResult
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.ReservationImportResult
import com.allatro.mobilesdk.digitalkey.startDemoServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KcsBaseClientImplTest {
    private val server = startDemoServer()
    /**
     * The same provider goes to both the module and the client, so its forcedUpdates count
     * reflects updates made by either.
     */
    private val credentials = ServerTokenProvider(server, "u-1")
    private val client = KcsBaseClientImpl(
        AllatroSdkBuilderModule(
            RuntimeEnvironment.getApplication(), credentials, CustomEnvironment(server.baseUrl), "app", false, false, PrintLogger
        ).client().api(KcsbaseApi::class.java),
        credentials, PrintLogger
    )

    @After
    fun stop() = server.stop()

    /**
     * Lists the ids the server currently returns, used to see whether an import added a
     * reservation.
     */
    private fun activeIds() = client.getReservations().blockingGet().map { it.id }

    @Test
    fun listsReservationsWithTheirRoomsAndHotel() {
        val list = client.getReservations().blockingGet()
        // Order matters here: the lists compare res-1 before res-2, with rooms and states in the
        // same order.
        assertEquals(listOf("res-1", "res-2"), list.map { it.id })
        assertEquals(listOf("101", "102"), list.map { it.room })
        assertEquals(listOf(AllatroReservationState.CHECKED_IN, AllatroReservationState.RESERVED), list.map { it.state })
        assertTrue(list.all { it.hotel.hotelName == "Harbour Hotel" && it.lockType == AllatroReservationKeyType.ONITY })
        assertEquals("Double room", list[0].roomDescription)
    }

    @Test
    fun importsByConfirmationNumber() {
        // An unknown number gives NotFound and a known number with the wrong last name gives
        // LastNameNotMatch, and the following check shows neither adds a reservation.
        assertEquals(ReservationImportResult.NotFound, client.importReservation("CONF99", "Lovelace").blockingGet())
        assertEquals(ReservationImportResult.LastNameNotMatch, client.importReservation("CONF3", "Smith").blockingGet())
        assertEquals(listOf("res-1", "res-2"), activeIds())

        // The lower-case last name still matches, so the test expects the comparison to ignore
        // letter case.
        val found = client.importReservation("CONF3", "lovelace").blockingGet() as ReservationImportResult.Success
        assertEquals("201", found.reservationWithDetails.room)
        assertEquals("Harbour Hotel", found.reservationWithDetails.hotel.hotelName)
        // A successful import appends the new reservation after the existing ones.
        assertEquals(listOf("res-1", "res-2", "res-3"), activeIds())
    }

    @Test
    fun aDormakabaReservationKeepsTheNumberBeforeTheDashOfItsExternalId() {
        // With this lock type, an external id of 1234-56 must come back as 1234.
        server.state.locations["loc-101"]!!.attributes.addProperty("lock_type", "dormakaba_lock")
        server.state.reservations["res-1"]!!.attributes.addProperty("external_id", "1234-56")
        assertEquals("1234", client.getReservation("res-1").blockingGet().externalReservationId)
    }

    @Test
    fun importsByLoyaltyNumber() {
        assertEquals(LoyaltyReservationImportResult.NotFound, client.importReservationByLoyaltyNumber("L-999", "Lovelace").blockingGet())
        // Unlike import by confirmation number, a wrong last name here gives IllegalArguments.
        assertEquals(LoyaltyReservationImportResult.IllegalArguments, client.importReservationByLoyaltyNumber("L-100", "Smith").blockingGet())
        val result = client.importReservationByLoyaltyNumber("L-100", "Lovelace").blockingGet() as LoyaltyReservationImportResult.Success
        assertEquals(listOf("res-4"), result.reservationsWithDetails.map { it.id })
        assertEquals("202", result.reservationsWithDetails[0].room)
    }

    @Test
    fun importsByPhoneWithTheSentCode() {
        client.verifyPhoneNumber("+15550100", TwilioVerificationChannel.sms, TwilioVerificationLocale.en).blockingAwait()
        // The server records the last code it sent per number; the wrong code is chosen so it
        // always differs from it.
        val code = server.state.sentCodes.getValue("+15550100")
        val wrong = if (code == "000000") "111111" else "000000"
        assertEquals(PhoneReservationImportResult.IllegalArguments, client.importReservationByPhoneNumber("+15550100", wrong, "Lovelace").blockingGet())

        // A second request replaces the recorded code, and the import must succeed with the newest
        // one.
        client.verifyPhoneNumber("+15550100", TwilioVerificationChannel.sms, TwilioVerificationLocale.en).blockingAwait()
        val newCode = server.state.sentCodes.getValue("+15550100")
        val result = client.importReservationByPhoneNumber("+15550100", newCode, "Lovelace").blockingGet() as PhoneReservationImportResult.Success
        assertEquals(listOf("res-5"), result.reservationsWithDetails.map { it.id })
        assertEquals(AllatroReservationState.PRE_CHECKED_IN, result.reservationsWithDetails[0].state)
        assertEquals("202", result.reservationsWithDetails[0].room)
    }

    @Test
    fun refusedTokenIsUpdatedOnceAndTheCallRetried() {
        // Makes the server refuse the current token, so the first call fails until a new token is
        // fetched.
        server.state.expireTokens()
        assertEquals("Ada", client.getCurrentLoggedInUser().blockingGet().firstName)
        // Exactly one forced update: the client updated its token once and retried, rather than
        // failing or retrying repeatedly.
        assertEquals(1, credentials.forcedUpdates)
    }
}
