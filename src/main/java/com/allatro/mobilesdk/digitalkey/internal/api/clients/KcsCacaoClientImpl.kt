/*
 * Reads and updates a reservation's guest messages through a Retrofit CacaoApi and maps each
 * server UserMessage to the SDK's OfferMessage or ServiceRequestMessage. Every call goes through
 * request, which runs the blocking API call through safeSingleFromRunnable and
 * handleOutdatedToken, so the three methods fail and handle tokens the same way.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.api.OfferMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceRequestMessage
import com.allatro.mobilesdk.digitalkey.api.ServiceTicketStatus
import com.allatro.mobilesdk.digitalkey.api.UserMessagesGroup
import com.norrafen.cacao.models.MarkDismissMessageRequest
import com.norrafen.cacao.models.MarkReadMessageRequest
import com.norrafen.cacao.models.UserMessage
import com.norrafen.cacao.models.UserMessagesList
import io.reactivex.Completable
import io.reactivex.Single
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.PATCH
import retrofit.http.Path

/** The guest-message API: a reservation's messages, and their read and dismissed flags. */
interface CacaoApi {
    @GET("/reservations/{reservationId}/messages")
    fun getMessages(@Path("reservationId") reservationId: String): UserMessagesList

    /**
     * Read and dismiss use the same PATCH path and differ only in the body, which carries the new
     * flag value.
     */
    @PATCH("/reservations/{reservationId}/messages/{messageId}")
    fun markRead(
        @Path("reservationId") reservationId: String, @Path("messageId") messageId: String, @Body body: MarkReadMessageRequest
    ): Response

    @PATCH("/reservations/{reservationId}/messages/{messageId}")
    fun markDismissed(
        @Path("reservationId") reservationId: String, @Path("messageId") messageId: String, @Body body: MarkDismissMessageRequest
    ): Response
}

/** Reads a reservation's messages (dismissed ones left out), one group per thread, oldest first. */
internal class KcsCacaoClientImpl(
    private val api: CacaoApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger
) : KcsCacaoClient {

    /**
     * Sorting happens before grouping, so each group's messages stay oldest first, and groupBy
     * keeps keys in first-seen order, so groups are ordered by their oldest message. For example,
     * A (thread t1, 9:00), B (t2, 9:05) and C (t1, 9:10) give [t1: A, C] and [t2: B]. A null
     * dismissFlag counts as not dismissed.
     */
    override fun getMessagesForReservation(reservationId: String): Single<List<UserMessagesGroup>> =
        request {
            api.getMessages(reservationId).data
                .filter { it.dismissFlag != true }
                .sortedBy { it.created }
                .map { it.toSdkMessage() }
                .groupBy { it.threadId }
                .map { (threadId, messages) -> UserMessagesGroup(threadId, messages) }
        }

    /**
     * ignoreElement drops the Retrofit Response and keeps only success or failure.
     */
    override fun markMessageRead(reservationId: String, messageId: String, isRead: Boolean): Completable =
        request { api.markRead(reservationId, messageId, MarkReadMessageRequest(isRead)) }.ignoreElement()

    override fun markMessageDismissed(reservationId: String, messageId: String, isDismissed: Boolean): Completable =
        request { api.markDismissed(reservationId, messageId, MarkDismissMessageRequest(isDismissed)) }.ignoreElement()

    private fun <T> request(call: () -> T): Single<T> =
        safeSingleFromRunnable(logger, call).handleOutdatedToken(logger, credentialsProvider)

    /**
     * A message without a threadId uses its own id as the thread, so it forms a group of one. A
     * null readFlag reads as unread.
     */
    private fun UserMessage.toSdkMessage() = when (messageType) {
        UserMessage.MessageType.OFFER -> OfferMessage(
            id, threadId ?: id, reservationId, SymbolCode(notificationPayload?.imgSource).characterCode, message,
            created.toInstant(), readFlag == true, notificationPayload?.link, notificationPayload?.endTime?.toInstant()
        )
        // The service state is mapped by constant name, so ServiceTicketStatus needs a constant
        // for every server state, or valueOf throws.
        UserMessage.MessageType.SERVICE_MINUS_REQUEST -> ServiceRequestMessage(
            id, threadId ?: id, reservationId, SymbolCode(notificationPayload?.imgSource).characterCode, message,
            created.toInstant(), readFlag == true, notificationPayload?.serviceName, notificationPayload?.serviceTicketId,
            notificationPayload?.serviceRequestState?.let { ServiceTicketStatus.valueOf(it.name) }
        )
    }
}
