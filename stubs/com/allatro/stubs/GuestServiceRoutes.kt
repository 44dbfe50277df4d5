// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendServer.Companion.ok
import com.allatro.stubs.BackendServer.HttpError
import com.google.gson.JsonObject
import java.time.Instant
import java.util.Collections
import java.util.WeakHashMap

/**
 * A server's folios, guest messages and payment tokens. The hotel side posts charges and messages through
 * [postCharge] and [postMessage]; the guest reads them over HTTP. Calls hold the lock of the server's state.
 */
class GuestServices(private val server: BackendServer) {
    class Folio(val token: String, val currency: String, val items: MutableList<JsonObject> = mutableListOf())

    /** Open folios by reservation id. */
    val folios = mutableMapOf<String, Folio>()
    /** All messages, oldest first. */
    val messages = mutableListOf<JsonObject>()
    /** Payment-gateway refresh tokens by (user id, affiliate id); publishable keys by affiliate id. */
    val paymentTokens = mutableMapOf<Pair<String, String>, String>()
    val publishableKeys = mutableMapOf<String, String>()

    private val state get() = server.state

    private fun reservation(id: String) = state.reservations[id] ?: throw HttpError(404, "No reservation $id")

    /**
     * Posts a charge (a negative [amount] is a payment) to the reservation's folio. The first charge opens the folio
     * and links it from the reservation's meta (`folio_details_url`, a secret link that needs no sign-in).
     */
    fun postCharge(reservationId: String, date: String, description: String, amount: Double, code: String, currency: String = "EUR") =
        synchronized(state) {
            val r = reservation(reservationId)
            val folio = folios.getOrPut(r.id) {
                Folio(state.secret(), currency).also { r.meta.addProperty("folio_details_url", "${server.baseUrl}/folios/${it.token}") }
            }
            folio.items += obj(
                "amount" to obj("amount" to amount, "currencyCode" to folio.currency), "date" to date, "description" to description,
                "transactionCode" to code, "originalRoom" to r.locationIds.firstOrNull()?.let { state.locations[it]?.attributes?.str("name") }
            )
        }

    /**
     * Sends a message ("offer" or "service-request") to the guest of the reservation; a message without [threadId]
     * starts its own thread. Returns the message id.
     */
    fun postMessage(reservationId: String, type: String, text: String, threadId: String? = null, payload: JsonObject? = null) =
        synchronized(state) {
            val r = reservation(reservationId)
            val id = state.newId()
            val now = Instant.now().toString()
            messages += obj(
                "_id" to id, "message" to text, "message_type" to type, "reservation_id" to r.id, "affiliate_id" to r.affiliateId,
                "_created" to now, "_updated" to now, "thread_id" to (threadId ?: id), "locked" to false,
                "dismiss_flag" to false, "read_flag" to false, "notification_payload" to (payload ?: obj())
            )
            id
        }

    /** Demo data for the demo hotel's first reservation (call after `BackendState.seedDemo`): a bill and two threads. */
    fun seedDemo() {
        postCharge("res-1", "2026-12-11", "Room night", 140.0, "ROOM")
        postCharge("res-1", "2026-12-11", "Dinner", 42.5, "FNB")
        val offer = postMessage("res-1", "offer", "Late checkout until 14:00 for 25 EUR", payload = obj("link" to "https://example.org/offer"))
        postMessage("res-1", "offer", "The late checkout offer ends today", threadId = offer)
        postMessage("res-1", "service-request", "Extra towels", payload = obj("service_name" to "Housekeeping", "service_request_state" to "new"))
    }
}

private val guestServices = Collections.synchronizedMap(WeakHashMap<BackendServer, GuestServices>())

/** This server's folios, messages and payment tokens. */
val BackendServer.guest: GuestServices get() = guestServices.getOrPut(this) { GuestServices(this) }

/**
 * Folio (by its secret link), the guest's messages per reservation with read/dismissed flags, and payment-gateway
 * refresh tokens, one per user and affiliate.
 */
fun BackendServer.installGuestServiceRoutes() {
    val guest = guest
    fun owned(call: BackendServer.Call) = state.reservations[call.params["reservationId"]]?.takeIf { it.ownerId == call.user }
        ?: throw HttpError(404, "No reservation ${call.params["reservationId"]}")

    route("GET", "/folios/{token}", auth = false) { call ->
        val folio = guest.folios.values.firstOrNull { it.token == call.params["token"] } ?: throw HttpError(404, "No folio")
        val balance = folio.items.sumOf { it.getAsJsonObject("amount").get("amount").asDouble }
        ok(obj("billItems" to jsonArray(folio.items), "currentBalance" to obj("amount" to balance, "currencyCode" to folio.currency)))
    }
    route("GET", "/reservations/{reservationId}/messages") { call ->
        val r = owned(call)
        ok(obj("data" to jsonArray(guest.messages.filter { it.str("reservation_id") == r.id })))
    }
    route("PATCH", "/reservations/{reservationId}/messages/{messageId}") { call ->
        val r = owned(call)
        val message = guest.messages.firstOrNull { it.str("_id") == call.params["messageId"] && it.str("reservation_id") == r.id }
            ?: throw HttpError(404, "No message ${call.params["messageId"]}")
        val body = call.body as? JsonObject ?: throw HttpError(400, "No flags")
        listOf("read_flag", "dismiss_flag").filter { body.has(it) }.forEach { message.addProperty(it, body.get(it).asBoolean) }
        message.addProperty("_updated", Instant.now().toString())
        ok(message)
    }
    route("POST", "/payments/refresh_token") { call ->
        val affiliate = (call.body as? JsonObject)?.str("affiliate_id")
        if (affiliate == null || affiliate !in state.affiliates) throw HttpError(404, "Unknown affiliate $affiliate")
        ok(obj(
            "refresh_token" to guest.paymentTokens.getOrPut(call.user to affiliate) { "rt_" + state.secret() },
            "publishable_key" to guest.publishableKeys.getOrPut(affiliate) { "pk_" + state.secret() }
        ))
    }
}
