// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendServer.Companion.ok
import com.allatro.stubs.BackendServer.HttpError
import com.allatro.stubs.BackendServer.Reply
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Current user and the user's app installs. */
fun BackendServer.installUserRoutes() {
    route("GET", "/users/me") { call ->
        val user = state.users.getValue(call.user)
        ok(obj(
            "data" to obj(
                "type" to "user", "id" to user.id, "relationships" to obj(),
                "attributes" to obj("email" to user.email, "first_name" to user.firstName, "last_name" to user.lastName)
            ),
            "meta" to obj()
        ))
    }
    fun install(call: BackendServer.Call): BackendState.AppInstall {
        if (call.params["userId"] != call.user) throw HttpError(403, "Not your user")
        return state.appInstalls[call.params["appInstallId"]]?.takeIf { it.userId == call.user }
            ?: throw HttpError(404, "No app install ${call.params["appInstallId"]}")
    }
    fun json(install: BackendState.AppInstall) = ok(obj("data" to obj("type" to "app_install", "id" to install.id, "attributes" to install.attributes)))

    route("POST", "/users/{userId}/app_installs") { call ->
        if (call.params["userId"] != call.user) throw HttpError(403, "Not your user")
        val attributes = call.body.objAt("data", "attributes").deepCopy()
        json(BackendState.AppInstall(state.newId(), call.user, attributes).also { state.appInstalls[it.id] = it })
    }
    route("GET", "/users/{userId}/app_installs/{appInstallId}") { json(install(it)) }
    route("PATCH", "/users/{userId}/app_installs/{appInstallId}") { call ->
        val install = install(call)
        call.body.objAt("data", "attributes").entrySet().forEach { (k, v) -> install.attributes.add(k, v) }
        json(install)
    }
    route("DELETE", "/users/{userId}/app_installs/{appInstallId}") { call ->
        state.appInstalls.remove(install(call).id)
        ok()
    }
}

private val INACTIVE = setOf("checked_out", "canceled", "archived")

/** The reservation as a JSON:API resource. */
fun BackendState.reservationJson(r: BackendState.Reservation) = obj(
    "type" to "reservation", "id" to r.id, "attributes" to r.attributes, "meta" to r.meta,
    "relationships" to obj(
        "affiliate" to obj("data" to obj("type" to "affiliate", "id" to r.affiliateId)),
        "locations" to obj("data" to r.locationIds.map { obj("type" to "location", "id" to it) })
    )
)

/** The resources the `include` list names (affiliate, locations, locations.location_type) for [list]. */
fun BackendState.included(list: List<BackendState.Reservation>, include: String?): List<JsonElement> {
    val names = include.orEmpty().split(',').map { it.trim() }.toSet()
    val rooms = list.flatMap { it.locationIds }.distinct().mapNotNull { locations[it] }
    val out = mutableListOf<JsonElement>()
    if ("affiliate" in names) list.map { it.affiliateId }.distinct().mapNotNull { affiliates[it] }
        .forEach { out += obj("type" to "affiliate", "id" to it.id, "attributes" to it.attributes) }
    if ("locations" in names) rooms.forEach {
        out += obj(
            "type" to "location", "id" to it.id, "attributes" to it.attributes,
            "relationships" to obj("location_type" to obj("data" to it.locationTypeId?.let { t -> obj("type" to "location_type", "id" to t) }))
        )
    }
    if ("locations.location_type" in names) rooms.mapNotNull { it.locationTypeId }.distinct().mapNotNull { locationTypes[it] }
        .forEach { out += obj("type" to "location_type", "id" to it.id, "attributes" to it.attributes) }
    return out
}

private const val ALL = "affiliate,locations,locations.location_type"

private fun BackendState.Reservation.lastNameIs(name: String?) = attributes.str("last_name").equals(name?.trim(), ignoreCase = true)

/** A reservation of the caller, or one nobody has imported yet. */
private fun BackendState.Reservation.openTo(userId: String) = ownerId == null || ownerId == userId

/** Active reservations, one reservation, and the three ways to import one. */
fun BackendServer.installReservationRoutes() {
    fun owned(call: BackendServer.Call): BackendState.Reservation =
        state.reservations[call.params["reservationId"]]?.takeIf { it.ownerId == call.user }
            ?: throw HttpError(404, "No reservation ${call.params["reservationId"]}")

    route("GET", "/reservations") { call ->
        val list = state.reservations.values.filter { it.ownerId == call.user && it.attributes.str("state") !in INACTIVE }
        ok(obj("data" to list.map { state.reservationJson(it) }, "included" to state.included(list, call.query["include"])))
    }
    route("GET", "/reservations/{reservationId}") { call ->
        val r = owned(call)
        ok(obj("data" to state.reservationJson(r), "included" to state.included(listOf(r), call.query["include"])))
    }
    route("POST", "/reservations/import") { call ->
        val attrs = call.body.objAt("data", "attributes")
        val r = state.reservations.values.firstOrNull { it.attributes.str("confirmation_id") == attrs.str("import_code") && it.openTo(call.user) }
            ?: throw HttpError(404, "No reservation with this confirmation number")
        if (!r.lastNameIs(attrs.str("last_name"))) throw HttpError(400, "Last name does not match")
        r.ownerId = call.user
        ok(obj("data" to state.reservationJson(r), "included" to state.included(listOf(r), ALL)))
    }
    route("POST", "/reservations/import_by_loyalty") { call ->
        val attrs = call.body.objAt("data", "attributes")
        val found = state.reservations.values.filter { it.attributes.str("loyalty_number") == attrs.str("loyalty_number") && it.openTo(call.user) }
        if (found.isEmpty()) throw HttpError(404, "No reservation with this loyalty number")
        val matching = found.filter { it.lastNameIs(attrs.str("last_name")) }
        if (matching.isEmpty()) throw HttpError(400, "Last name does not match")
        matching.forEach { it.ownerId = call.user }
        ok(obj("data" to matching.map { state.reservationJson(it) }, "included" to state.included(matching, ALL)))
    }
    route("POST", "/reservations/import_by_phone/verify") { call ->
        val phone = (call.body as? JsonObject)?.str("phone") ?: throw HttpError(400, "Missing phone")
        state.sentCodes[phone] = state.code()
        ok()
    }
    route("POST", "/reservations/import_by_phone") { call ->
        val body = call.body.asJsonObject
        val phone = body.str("phone")
        if (phone == null || state.sentCodes[phone] == null || state.sentCodes[phone] != body.str("code")) {
            throw HttpError(400, "Wrong verification code")
        }
        state.sentCodes.remove(phone)
        val found = state.reservations.values.filter { it.attributes.str("phone") == phone && it.lastNameIs(body.str("last_name")) && it.openTo(call.user) }
        found.forEach { it.ownerId = call.user }
        Reply(200, jsonArray(found.map { state.reservationJson(it) }))
    }
}
