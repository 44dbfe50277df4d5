/*
 * Tests the folio, guest-message and payment-token calls of the Rx SDK against a demo server with
 * guest-service data. Tests seed charges, messages and tokens through server.guest and then read
 * them back through the SDK. The SDK is built lazily, so a test decides whether server state
 * changes before or after the build. The last test relies on this: it forces the build before
 * expiring tokens, so only the payment-token call meets an expired token.
 */
package com.allatro.mobilesdk.digitalkey.rx

import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.api.OfferMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceRequestMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceTicketStatus
import com.allatro.mobilesdk.digitalkey.startDemoServer
import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.guest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate

/** Folio, guest messages and payment token, through the SDK that `build(...)` returns. */
@RunWith(RobolectricTestRunner::class)
class AllatroMobileSdkWithRxGuestServicesTest {
    private val server = startDemoServer()
    private val credentials = ServerTokenProvider(server, "u-1")
    /**
     * JUnit makes a new instance for each test, so this lazy SDK is built at most once per test,
     * on first access.
     */
    private val sdk by lazy {
        AllatroMobileSdkWithRx.build(
            RuntimeEnvironment.getApplication(), CustomEnvironment(server.baseUrl), credentials, "com.example.guest",
            emptyList(), logger = PrintLogger
        ).blockingGet()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun getFolioReadsTheBillAndIsEmptyWithoutOne() {
        // Charges are posted in order, and the folio keeps that order.
        server.guest.postCharge("res-1", "2026-12-11", "Room night", 120.0, "ROOM")
        server.guest.postCharge("res-1", "2026-12-12", "Minibar", 8.5, "MINI")

        val folio = sdk.getFolio("res-1").blockingGet()!!
        assertEquals(listOf("Room night", "Minibar"), folio.billItems.map { it.itemDescription })
        // The second item's date is parsed from the date string it was posted with into a
        // LocalDate.
        assertEquals(LocalDate.of(2026, 12, 12), folio.billItems[1].date)
        // The original room comes from the reservation, not from the charge.
        assertEquals("101", folio.billItems[0].originalRoom)
        // The balance is the sum of the charges: 120.0 + 8.5 = 128.5, read as a Float.
        assertEquals(128.5f, folio.currentBalance.amount)

        // res-2 has no folio link, so the Maybe completes empty and blockingGet gives null.
        assertNull(sdk.getFolio("res-2").blockingGet())
        // A folio link the server no longer knows (404) also gives no folio.
        server.state.reservations.getValue("res-2").meta.addProperty("folio_details_url", "${server.baseUrl}/folios/closed")
        assertNull(sdk.getFolio("res-2").blockingGet())
    }

    @Test
    fun getMessagesForReservationGroupsThreads() {
        // postMessage returns the new message's id, which then serves as its thread id. The
        // offer's payload carries the icon source that is later checked through iconFontCode.
        val offer = server.guest.postMessage("res-1", "offer", "Late checkout for 20 EUR", payload = obj("img_source" to "&#65;"))
        val request = server.guest.postMessage(
            "res-1", "service-request", "Towels requested",
            payload = obj("service_name" to "Housekeeping", "service_request_state" to "in_progress")
        )
        // Passing the offer's id as threadId puts this reply in the offer's thread. A message for
        // res-2 never appears in res-1's groups.
        server.guest.postMessage("res-1", "offer", "Still interested?", threadId = offer)
        server.guest.postMessage("res-2", "offer", "Another stay's offer")

        val groups = sdk.getMessagesForReservation("res-1").blockingGet()
        // One group per thread, in order of the threads' first messages, and the thread's first
        // message is its parent.
        assertEquals(listOf(offer, request), groups.map { it.threadId })
        val offerThread = groups[0]
        assertEquals(listOf("Late checkout for 20 EUR", "Still interested?"), offerThread.asList().map { it.message })
        assertEquals(65, (offerThread.parent as OfferMessage).iconFontCode)
        // Both messages in the offer thread are still unread.
        assertEquals(2, offerThread.unreadMessageCount)
        val service = groups[1].parent as ServiceRequestMessage
        assertEquals("Housekeeping", service.serviceName)
        assertEquals(ServiceTicketStatus.IN_PROGRESS, service.serviceTicketStatus)
    }

    @Test
    fun markReadAndDismissedChangeTheNextRead() {
        val offer = server.guest.postMessage("res-1", "offer", "Spa discount")
        val reply = server.guest.postMessage("res-1", "offer", "Last day for the discount", threadId = offer)

        // Only the parent is marked read, so the reply stays unread.
        sdk.markMessageRead("res-1", offer, true).blockingAwait()
        val thread = sdk.getMessagesForReservation("res-1").blockingGet().single()
        assertEquals(listOf(true, false), thread.asList().map { it.isRead })

        // Dismissing the parent drops it from later reads. Its thread still comes back, holding
        // only the reply.
        sdk.markMessageDismissed("res-1", offer, true).blockingAwait()
        val left = sdk.getMessagesForReservation("res-1").blockingGet().single()
        assertEquals(listOf(reply), left.asList().map { it.id })
    }

    @Test
    fun getPaymentRefreshTokenReturnsTheServersTokenForTheAffiliate() {
        // Reading the lazy property here forces the build before tokens expire. Because of that,
        // build's own server calls don't use up the single forced renewal.
        val sdk = sdk
        server.state.expireTokens()

        val token = sdk.getPaymentRefreshToken("aff-1").blockingGet()

        // Payment tokens on the server are keyed by user and affiliate, and publishable keys by
        // affiliate alone.
        assertEquals(server.guest.paymentTokens.getValue("u-1" to "aff-1"), token.refreshToken)
        assertEquals(server.guest.publishableKeys.getValue("aff-1"), token.publicKey)
        // The expired sign-in token was renewed once and the call repeated.
        assertEquals(1, credentials.forcedUpdates)
    }
}
