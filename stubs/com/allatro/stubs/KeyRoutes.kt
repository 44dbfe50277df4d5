// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendServer.Companion.ok
import com.allatro.stubs.BackendServer.HttpError
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.WeakHashMap

/** Room keys of one server. */
class KeyState {
    class Key(val id: String, val reservationId: String, val appInstallId: String, val locationIds: List<String>, val lockType: String?) {
        var status = "pending"
        var polls = 0
        /** The auth code the lock vendor's sync server issued for this key, once issued. */
        var authCode: String? = null
        val createdAt = Instant.now().toString()
        var modifiedAt = createdAt
    }

    val keys = linkedMapOf<String, Key>()
    /** Retrievals a new key answers 202 (still issuing) before its material is issued. */
    var pendingPolls = 1
    /** The lock vendor's sync server (setting `onity.sync.url`, else ONITY_SYNC_URL). */
    var syncUrl: String? = System.getProperty("onity.sync.url") ?: System.getenv("ONITY_SYNC_URL")

    /** A POST of [body] to the sync server; its JSON answer. */
    fun sync(path: String, body: JsonObject): JsonObject {
        val url = syncUrl ?: throw HttpError(503, "No lock sync server set (onity.sync.url)")
        val connection = URL(url + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        if (connection.responseCode != 200) throw HttpError(502, "Sync server answered ${connection.responseCode}")
        return connection.inputStream.use { JsonParser.parseString(it.readBytes().toString(Charsets.UTF_8)).asJsonObject }
    }

    /** The hotel withdraws the key: its auth code is revoked at the sync server too. */
    fun revoke(keyId: String) {
        val key = keys[keyId] ?: throw HttpError(404, "No key $keyId")
        key.authCode?.let { sync("/codes/revoke", obj("AuthCode" to it)) }
        key.status = "revoked"
        key.modifiedAt = Instant.now().toString()
    }
}

private val keyStates = WeakHashMap<BackendState, KeyState>()

val BackendState.keys: KeyState get() = synchronized(keyStates) { keyStates.getOrPut(this) { KeyState() } }

/**
 * Keys per reservation: created pending with a key retrieval URL that answers 202 until the key
 * material (an auth code the sync server issued, and the key's locations) is issued; activated,
 * listed, revoked. A key opens the locations asked for and the hotel's common areas (locations
 * whose attributes say "common_area": true).
 */
fun BackendServer.installKeyRoutes() {
    val keys = state.keys
    fun owned(call: BackendServer.Call) = state.reservations[call.params["reservationId"]]?.takeIf { it.ownerId == call.user }
        ?: throw HttpError(404, "No reservation ${call.params["reservationId"]}")
    fun key(call: BackendServer.Call) = keys.keys[call.params["keyId"]]?.takeIf { it.reservationId == owned(call).id }
        ?: throw HttpError(404, "No key ${call.params["keyId"]}")

    fun keyJson(k: KeyState.Key) = obj(
        "type" to "key", "id" to k.id,
        "attributes" to obj(
            "status" to k.status, "app_install_id" to k.appInstallId, "created_at" to k.createdAt, "modified_at" to k.modifiedAt,
            "lock_type" to k.lockType, "key_retrieval_url" to "$baseUrl/keys/${k.id}/material"
        ),
        "relationships" to obj(
            "reservation" to obj("data" to obj("type" to "reservation", "id" to k.reservationId)),
            "locations" to obj("data" to k.locationIds.map { obj("type" to "location", "id" to it) })
        )
    )

    route("POST", "/reservations/{reservationId}/keys") { call ->
        val r = owned(call)
        val attrs = call.body.objAt("data", "attributes")
        val install = attrs.str("app_install_id")?.let { state.appInstalls[it] }?.takeIf { it.userId == call.user }
            ?: throw HttpError(422, "Unknown app install")
        val asked = attrs.getAsJsonArray("locations")?.map { it.asJsonObject.str("id")!! }.orEmpty()
        if (asked.isEmpty() || !r.locationIds.containsAll(asked)) throw HttpError(422, "Locations $asked are not the reservation's")
        val common = state.locations.values.filter { it.affiliateId == r.affiliateId && it.attributes.get("common_area")?.asBoolean == true }
        val lockType = state.locations[asked[0]]?.attributes?.str("lock_type")
        val key = KeyState.Key(state.newId(), r.id, install.id, asked + common.map { it.id }, lockType)
        keys.keys[key.id] = key
        ok(obj("data" to keyJson(key)))
    }
    route("GET", "/keys/{keyId}/material", auth = false) { call ->
        val k = keys.keys[call.params["keyId"]]?.takeIf { it.status == "pending" || it.status == "active" }
            ?: throw HttpError(404, "No key ${call.params["keyId"]}")
        if (k.authCode == null && k.polls++ < keys.pendingPolls) return@route BackendServer.Reply(202)
        val code = k.authCode ?: keys.sync("/codes", JsonObject()).str("AuthCode")!!.also { k.authCode = it }
        val material = obj("auth_code" to code, "location_list" to k.locationIds)
        ok(obj("key_material" to material.toString()))
    }
    route("POST", "/reservations/{reservationId}/keys/{keyId}/activate") { call ->
        val k = key(call)
        if (k.status != "pending" || k.authCode == null) throw HttpError(409, "Key ${k.id} is ${k.status}")
        k.status = "active"
        k.modifiedAt = Instant.now().toString()
        ok(obj("data" to keyJson(k)))
    }
    route("GET", "/reservations/{reservationId}/keys") { call ->
        val r = owned(call)
        val list = keys.keys.values.filter {
            it.reservationId == r.id && it.appInstallId == call.query["app_install_id"] && call.query["status"].let { s -> s == null || s == it.status }
        }
        ok(obj("data" to list.map { keyJson(it) }))
    }
    route("DELETE", "/reservations/{reservationId}/keys/{keyId}") { call ->
        keys.revoke(key(call).id)
        ok()
    }
}
