/*
 * Tests mobile check-in, check-out and ID verification of the Rx SDK against a demo server that
 * runs these as tasks. Each task reports pending for a set number of polls before it finishes.
 * Attachments are written as real files in a temporary folder and sent by Uri, and the server
 * keeps their contents in base64 form. The task state streams are read to completion with
 * toList(), except in the long-running check-in test: there, the impl's observeMobileCheckInState
 * is driven by a TestScheduler to step past the long-running and give-up thresholds. Match states
 * are read per reservation and match type through the states helper.
 */
package com.allatro.mobilesdk.digitalkey.rx

import android.net.Uri
import com.allatro.api.sdk.models.IdVerificationDataResponse
import com.allatro.mobilesdk.digitalkey.CustomEnvironment
import com.allatro.mobilesdk.digitalkey.PrintLogger
import com.allatro.mobilesdk.digitalkey.ServerTokenProvider
import com.allatro.mobilesdk.digitalkey.api.AllatroReservationState
import com.allatro.mobilesdk.digitalkey.api.TaskState
import com.allatro.mobilesdk.digitalkey.internal.AllatroMobileSdkWithRxImpl
import com.allatro.mobilesdk.digitalkey.internal.persistence.MatchType
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.CheckInRequestAttachment
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.CheckInRequestAttachmentsMap
import com.allatro.mobilesdk.digitalkey.rx.AllatroMobileSdkWithRx.PaymentTypeInformation
import com.allatro.mobilesdk.digitalkey.startDemoServer
import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.checkIn
import java.io.File
import io.reactivex.schedulers.TestScheduler
import java.util.Base64
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckInAndIdVerificationTest {
    /**
     * The folder is created before each test and deleted after it.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val server = startDemoServer()
    private val sdk by lazy {
        AllatroMobileSdkWithRx.build(
            RuntimeEnvironment.getApplication(), CustomEnvironment(server.baseUrl), ServerTokenProvider(server, "u-1"),
            "com.example.guest", emptyList(), logger = PrintLogger, fcmToken = "fcm-1"
        ).blockingGet()
    }

    @After
    fun stop() = server.stop()

    private fun file(name: String, text: String) = File(folder.root, name).apply { writeText(text) }

    /**
     * The server stores the passport file's content as croppedFrontID and the selfie file's
     * content as selfie, which the first test decodes.
     */
    private fun attachments() = CheckInRequestAttachmentsMap(
        CheckInRequestAttachment("passport.jpg", Uri.fromFile(file("passport.jpg", "passport-scan")), "image/jpeg"),
        CheckInRequestAttachment("selfie.jpg", Uri.fromFile(file("selfie.jpg", "ada-face")), "image/jpeg")
    )

    private val card = PaymentTypeInformation.CreditCard("tok-1", "visa", "411111", "1111", "411111******1111", 12, 2099)

    /**
     * toList() waits for the status stream to complete, so this returns the whole sequence of
     * states.
     */
    private fun states(match: MatchType, reservationId: String = "res-2") =
        sdk.observeMatchIdStatus(reservationId, match).toList().blockingGet()

    /**
     * Check-in must have finished before the match tests run, since they compare against the
     * checked-in guest's data.
     */
    private fun checkInRes2() {
        sdk.startMobileCheckIn("res-2", attachments(), card).blockingAwait()
        assertEquals(listOf(TaskState.IN_PROGRESS, TaskState.SUCCESS), sdk.observeMobileCheckInState("res-2").toList().blockingGet())
    }

    @Test
    fun checkInWithDocumentsAndCardChecksTheReservationIn() {
        checkInRes2()
        val reservation = sdk.getReservationById("res-2").blockingGet()!!
        assertEquals(AllatroReservationState.CHECKED_IN, reservation.state)
        val images = server.state.checkIn.idData.getValue("res-2").getAsJsonObject("metadata").getAsJsonObject("images")
        // Decoding gives back the exact file text, so images are sent as base64 of the file bytes.
        assertEquals("ada-face", String(Base64.getDecoder().decode(images.get("selfie").asString)))
        assertEquals("passport-scan", String(Base64.getDecoder().decode(images.get("croppedFrontID").asString)))
    }

    @Test
    fun aLongCheckInIsReportedAsSuchThenGivenUpAfterFiveMinutes() {
        // 1000 pending polls keep the task running for the whole test.
        server.state.checkIn.pendingPolls = 1000
        // Starting twice while a task is running must not create a second task on the server.
        sdk.startMobileCheckIn("res-2", CheckInRequestAttachmentsMap.EMPTY, PaymentTypeInformation.None).blockingAwait()
        sdk.startMobileCheckIn("res-2", CheckInRequestAttachmentsMap.EMPTY, PaymentTypeInformation.None).blockingAwait()
        assertEquals(1, server.state.checkIn.tasks.size)
        // The test clock starts at the current wall-clock time instead of zero.
        val clock = TestScheduler().apply { advanceTimeTo(System.currentTimeMillis(), TimeUnit.MILLISECONDS) }
        // The cast reaches the impl's overload that takes the scheduler, so time advances only
        // when the test moves the clock.
        val states = (sdk as AllatroMobileSdkWithRxImpl).observeMobileCheckInState("res-2", clock).test()
        // This runs the actions due now, which give the first IN_PROGRESS.
        clock.triggerActions()
        clock.advanceTimeBy(65, TimeUnit.SECONDS)
        // distinct() collapses the repeated poll results to the two states seen in order.
        assertEquals(listOf(TaskState.IN_PROGRESS, TaskState.IN_PROGRESS_FOR_LONG_TIME), states.values().distinct())
        // The clock has now moved 65 + 240 = 305 seconds, past five minutes, so the stream ends
        // with ERROR and completes.
        clock.advanceTimeBy(240, TimeUnit.SECONDS)
        states.assertComplete()
        assertEquals(TaskState.ERROR, states.values().last())
    }

    @Test
    fun checkOutEndsTheStay() {
        sdk.startMobileCheckOut("res-1").blockingAwait()
        assertEquals(listOf(TaskState.IN_PROGRESS, TaskState.SUCCESS), sdk.observeMobileCheckOutState("res-1").toList().blockingGet())
        // After check-out, res-1 no longer counts as an active reservation.
        assertEquals(listOf("res-2"), sdk.getActiveReservationsList().blockingGet().map { it.id })
    }

    @Test
    fun aRefusedCheckInIsObservedAsError() {
        // res-1 is refused at start, and the failed start is recorded so that observing later
        // gives a single ERROR.
        assertTrue(runCatching { sdk.startMobileCheckIn("res-1", CheckInRequestAttachmentsMap.EMPTY, PaymentTypeInformation.None).blockingAwait() }.isFailure)
        assertEquals(listOf(TaskState.ERROR), sdk.observeMobileCheckInState("res-1").toList().blockingGet())
    }

    @Test
    fun selfieAndLastNameMatchTheCheckedInGuest() {
        // Documents are keyed by the id that the match and verify calls pass.
        val documents = server.state.checkIn.documents
        documents["doc-ada"] = obj("full_name" to "Ada Lovelace", "document_expiration" to "2035-01-31", "document_number" to "P123")
        documents["doc-bob"] = obj("full_name" to "Bob Byron", "document_expiration" to "2035-01-31")
        checkInRes2()
        // From here on, each match task finishes on its first poll.
        server.state.checkIn.pendingPolls = 0

        // The new selfie holds the same bytes as the selfie sent at check-in, so the match
        // succeeds.
        sdk.matchIdSelfie("res-2", file("new-selfie.jpg", "ada-face")).blockingAwait()
        assertEquals(listOf(TaskState.SUCCESS), states(MatchType.SELFIE))
        // The wrong name goes to the other reservation of the same guest: a finished match clears its
        // persisted state only after its stream has ended, so a second match of one kind on one
        // reservation could still find the first one's state.
        sdk.matchIdLastName("res-1", "doc-bob").blockingAwait()
        assertEquals(listOf(TaskState.ERROR), states(MatchType.LAST_NAME, "res-1"))
        sdk.matchIdLastName("res-2", "doc-ada").blockingAwait()
        assertEquals(listOf(TaskState.SUCCESS), states(MatchType.LAST_NAME))

        val data = sdk.getIdVerificationData("res-2").blockingGet()
        // The document number comes from the matched document, which is the only one that has one.
        assertEquals("P123", data.dataResponse.documentNumber)
        assertEquals("Ada Lovelace", data.metaData?.ocrData?.name?.fullName)
        assertEquals(Base64.getEncoder().encodeToString("ada-face".toByteArray()), data.metaData?.images?.selfie)
        // A successful match marks the reservation's ID as verified.
        assertTrue(sdk.getReservationById("res-2").blockingGet()!!.idIsVerified)
    }

    @Test
    fun incodeInterviewIsValidOnlyForTheGuestsUnexpiredDocument() {
        server.state.checkIn.documents["int-1"] = obj("full_name" to "Ada Lovelace", "document_expiration" to "2035-01-31")
        server.state.checkIn.documents["int-2"] = obj("full_name" to "Ada Lovelace", "document_expiration" to "2020-01-31")
        // The second document's expiration has passed, so verification fails even though the name
        // matches.
        assertFalse(sdk.verifyIncode("res-1", "int-2").blockingGet())
        assertTrue(sdk.verifyIncode("res-1", "int-1").blockingGet())
        // After the valid interview, the stored verification data takes the name from that
        // document.
        assertEquals("Ada Lovelace", sdk.getIdVerificationData("res-1").blockingGet().dataResponse.fullName)
    }

    @Test
    fun evaPassportDataGetsTheServersAnswer() {
        val passport = IdVerificationDataResponse(provider = "eva", fullName = "Ada Lovelace", documentExpiration = "2035-01-31")
        val answer = sdk.postV1EVAPassportData(passport, "res-1", "com.example.guest", "device-1").blockingGet()
        assertEquals("res-1", answer.reservationId)
        assertEquals("verified", answer.status)
        // Only the reservation id and status are filled in the server's answer; the message stays
        // null.
        assertNull(answer.message)
        // Posting the passport data also replaces the stored verification data, whose provider now
        // reads eva.
        assertEquals("eva", sdk.getIdVerificationData("res-1").blockingGet().dataResponse.provider)
    }
}
