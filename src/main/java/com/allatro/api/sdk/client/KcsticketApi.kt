/*
 * Declares the single ticket call for Retrofit 1; posting to "/" targets the client's endpoint
 * itself.
 */
package com.allatro.api.sdk.client

import com.allatro.api.sdk.models.TicketDetailsRequest
import com.allatro.api.sdk.models.TicketDetailsResponse
import retrofit.http.Body
import retrofit.http.POST

/** The service-request (ticket) API; its client's endpoint already ends in the tickets path. */
interface KcsticketApi {
    @POST("/")
    fun submitServiceRequest(@Body request: TicketDetailsRequest?): TicketDetailsResponse
}
