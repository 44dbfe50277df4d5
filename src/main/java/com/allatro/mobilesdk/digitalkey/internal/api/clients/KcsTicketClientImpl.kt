/*
 * Builds and submits service-request tickets for a reservation. Each public method first fetches
 * the reservation with its locations included. It then builds a TicketDetailsRequest from the
 * guest name, confirmation number, state and the first location's room and floor, and passes it to
 * submitServiceRequest. Both methods run this inside safeSingleFromRunnable and chain
 * handleOutdatedToken with the credentials provider. They differ in ticket type, body content and
 * how strictly they need location data.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.client.KcsbaseApi
import com.allatro.api.sdk.client.KcsticketApi
import com.allatro.api.sdk.models.TicketDetailsRequest
import com.allatro.api.sdk.models.TicketDetailsResponse
import com.allatro.mobilesdk.digitalkey.AllatroSdkCredentialsProvider
import com.allatro.mobilesdk.digitalkey.internal.api.models.AllatroAppInstall
import io.reactivex.Single
import org.threeten.bp.Instant
import java.util.Locale

internal class KcsTicketClientImpl(
    private val kcsbase: KcsbaseApi,
    private val kcsticketApi: KcsticketApi,
    private val credentialsProvider: AllatroSdkCredentialsProvider,
    private val logger: Logger,
) : KcsTicketClient {

    override fun postExpeditedCheckInRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        notes: String,
        timeOfCheckIn: Long
    ): Single<TicketDetailsResponse> {
        return safeSingleFromRunnable(logger) {
            // INCLUDE_LOCATIONS asks for location resources alongside the reservation; they come
            // back in response.included and are the only source of room and floor.
            val response = kcsbase.getUserReservation(reservationId, INCLUDE_LOCATIONS)
            val reservationData = response.data
            // A response with no included data gives an empty list here, so room and floor below
            // become null through getOrNull instead of failing.
            val locationData = response.included?.let {
                getLocationData(it)
            } ?: emptyList()

            val name = "${reservationData.attributes.firstName} ${reservationData.attributes.lastName}"
            // When the reservation has no affiliate id the let block is skipped, and payload stays
            // null when it reaches submitServiceRequest.
            val payload = reservationData.relationships?.affiliate?.data?.id?.let { affiliateId ->
                val userId = appInstall.userId.replace("-", "")
                val actualReservationId = reservationId.replace("-", "")
                TicketDetailsRequest(
                    type = EXPEDITED_CHECK_IN,
                    affiliateId = affiliateId.replace("-", ""),
                    actingUser = userId,
                    actingUserFullName = name,
                    source = REQUEST_SOURCE,
                    reservationId = actualReservationId,
                    confirmationNum = reservationData.attributes.confirmationId,
                    reservationState = reservationData.attributes.state?.toString()?.lowercase(Locale.US),
                    room = locationData.getOrNull(0)?.attributes?.name,
                    floor = locationData.getOrNull(0)?.attributes?.floorNumber,
                    guestName = name,
                    notify = true,
                    body = mapOf("notes" to notes, "time_window" to Instant.ofEpochMilli(timeOfCheckIn).toString())
                )
            }

            kcsticketApi.submitServiceRequest(payload)
        }.handleOutdatedToken(logger, credentialsProvider)
    }

    override fun postEmailFolioRequest(
        appInstall: AllatroAppInstall,
        reservationId: String,
        email: String
    ): Single<TicketDetailsResponse> {
        return safeSingleFromRunnable(logger) {
            val response = kcsbase.getUserReservation(reservationId, INCLUDE_LOCATIONS)
            val reservationData = response.data
            // Location is necessary for the success of this request, we will throw NPE if location is not present
            val locationData = getLocationData(response.included!!)

            val name = "${reservationData.attributes.firstName} ${reservationData.attributes.lastName}"
            // The affiliate id is stripped of dashes before let here, giving the same value as the
            // expedited flow.
            val payload = reservationData.relationships?.affiliate?.data?.id?.replace("-", "")?.let { affiliateId ->
                val userId = appInstall.userId.replace("-", "")
                val actualReservationId = reservationId.replace("-", "")
                TicketDetailsRequest(
                    type = EMAIL_FOLIO,
                    affiliateId = affiliateId,
                    actingUser = userId,
                    actingUserFullName = name,
                    source = REQUEST_SOURCE,
                    reservationId = actualReservationId,
                    confirmationNum = reservationData.attributes.confirmationId,
                    reservationState = reservationData.attributes.state?.toString()?.lowercase(Locale.US),
                    room = locationData[0]?.attributes?.name,
                    floor = locationData[0]?.attributes?.floorNumber,
                    guestName = name,
                    notify = true,
                    body = mapOf("email" to email)
                )
            }

            kcsticketApi.submitServiceRequest(payload)
        }.handleOutdatedToken(logger, credentialsProvider)
    }

    companion object {
        /**
         * The first two constants are the ticket type strings. REQUEST_SOURCE is sent as the
         * source of every ticket built here.
         */
        private const val EXPEDITED_CHECK_IN = "expedited_check_in"
        private const val EMAIL_FOLIO = "email_folio"
        private const val INCLUDE_LOCATIONS = "locations"
        private const val REQUEST_SOURCE = "ANDROID_SDK"
    }
}
