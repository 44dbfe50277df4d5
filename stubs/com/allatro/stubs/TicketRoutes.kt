// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.HttpError
import com.google.gson.JsonObject

/** Service requests (tickets): stored per user with status "new". Ids in tickets may come without dashes. */
fun BackendServer.installTicketRoutes() {
    route("POST", "/v1/tickets") { call ->
        val ticket = (call.body as? JsonObject)?.deepCopy() ?: throw HttpError(400, "No ticket")
        if (ticket.str("type").isNullOrEmpty()) throw HttpError(400, "Missing type")
        val affiliate = ticket.str("affiliate_id")
        if (state.affiliates.keys.none { it.replace("-", "") == affiliate }) throw HttpError(400, "Unknown affiliate $affiliate")
        ticket.addProperty("_id", state.newId())
        ticket.addProperty("status", "new")
        ticket.addProperty("timestamp", System.currentTimeMillis())
        ticket.addProperty("label", ticket.str("type"))
        state.tickets += BackendState.Ticket(call.user, ticket)
        BackendServer.ok(ticket)
    }
}
