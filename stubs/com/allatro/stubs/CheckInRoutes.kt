// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendServer.Companion.ok
import com.allatro.stubs.BackendServer.HttpError
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.util.Base64
import java.util.WeakHashMap

/** Check-in/out tasks and ID-verification data of one server. */
class CheckInState {
    /** Pending for [polls] more polls of its status, then runs [job] once: SUCCESS with its result, FAILURE if it throws. */
    class Task(val id: String, val userId: String, val name: String, var polls: Int, val job: () -> Any?) {
        var status = "PENDING"
        var result: Any? = null
    }

    val tasks = mutableMapOf<String, Task>()
    /** What the ID provider holds: scanned documents and finished interviews by id, as ID-verification data JSON. */
    val documents = mutableMapOf<String, JsonObject>()
    /** ID-verification data per reservation id. */
    val idData = mutableMapOf<String, JsonObject>()
    /** Polls a new task answers PENDING before it runs. */
    var pendingPolls = 1
}

private val checkInStates = WeakHashMap<BackendState, CheckInState>()

val BackendState.checkIn: CheckInState get() = synchronized(checkInStates) { checkInStates.getOrPut(this) { CheckInState() } }

private fun JsonObject.child(name: String): JsonObject = get(name) as? JsonObject ?: JsonObject().also { add(name, it) }

/** Check-in (with attachments and a card), check-out, their tasks, and the ID checks. */
fun BackendServer.installCheckInRoutes() {
    val ids = state.checkIn
    fun owned(call: BackendServer.Call) = state.reservations[call.params["reservationId"]]?.takeIf { it.ownerId == call.user }
        ?: throw HttpError(404, "No reservation ${call.params["reservationId"]}")

    fun taskJson(t: CheckInState.Task) = obj(
        "data" to obj(
            "type" to "task", "id" to t.id, "attributes" to obj(
                "status" to t.status, "name" to t.name, "ready" to (t.status != "PENDING"), "successful" to (t.status == "SUCCESS"),
                "failed" to (t.status == "FAILURE"), "result" to t.result, "status_url" to "/tasks/${t.id}"
            )
        )
    )
    fun task(call: BackendServer.Call, name: String, job: () -> Any?) =
        CheckInState.Task(state.newId(), call.user, name, ids.pendingPolls, job).also { ids.tasks[it.id] = it }

    fun checkIn(call: BackendServer.Call, card: JsonObject?): BackendServer.Reply {
        val r = owned(call)
        if (r.meta.get("can_check_in")?.asBoolean != true) throw HttpError(422, "Reservation ${r.id} cannot be checked in")
        if (card != null && YearMonth.of(card.get("exp_year4").asInt, card.get("exp_month").asInt) < YearMonth.now()) {
            throw HttpError(422, "Card expired")
        }
        val body = call.body.asJsonObject
        return ok(taskJson(task(call, "check_in") {
            val images = ids.idData.getOrPut(r.id) { JsonObject() }.child("metadata").child("images")
            (body.get("id_verify_document_attachment") as? JsonObject)?.let { images.add("croppedFrontID", it.get("content")) }
            (body.get("id_verify_user_picture_attachment") as? JsonObject)?.let { images.add("selfie", it.get("content")) }
            if (card != null) r.attributes.child("meta_fields").addProperty("cc_on_file", true)
            r.attributes.addProperty("state", "checked_in")
            r.meta.addProperty("can_check_in", false)
            r.meta.addProperty("can_check_out", true)
            true
        }))
    }
    route("POST", "/reservations/{reservationId}/check_in") { checkIn(it, null) }
    route("POST", "/reservations/{reservationId}/check_in_with_cc") { checkIn(it, it.body.asJsonObject) }
    route("POST", "/reservations/{reservationId}/check_out") { call ->
        val r = owned(call)
        if (r.attributes.str("state") != "checked_in") throw HttpError(422, "Reservation ${r.id} is not checked in")
        ok(taskJson(task(call, "check_out") {
            r.attributes.addProperty("state", "checked_out")
            r.meta.addProperty("can_check_out", false)
            true
        }))
    }
    route("GET", "/tasks/{taskId}") { call ->
        val t = ids.tasks[call.params["taskId"]]?.takeIf { it.userId == call.user } ?: throw HttpError(404, "No task")
        if (t.status == "PENDING" && t.polls-- <= 0) {
            runCatching(t.job).fold({ t.status = "SUCCESS"; t.result = it }, { t.status = "FAILURE"; t.result = it.message })
        }
        ok(taskJson(t))
    }

    /** Why [doc] does not identify the guest of [r] (surname or expiry), or null when it does. */
    fun mismatch(r: BackendState.Reservation, doc: JsonObject): String? {
        val surname = doc.str("full_name")?.trim()?.substringAfterLast(' ')
        val expires = doc.str("document_expiration")?.let { LocalDate.parse(it.take(10)) }
        return when {
            !surname.equals(r.attributes.str("last_name"), ignoreCase = true) -> "Name on the document does not match the reservation"
            expires != null && expires < LocalDate.now() -> "Document expired on $expires"
            else -> null
        }
    }
    /** Keeps [doc] as the reservation's ID-verification data (images already on file stay) and marks the guest verified. */
    fun store(r: BackendState.Reservation, doc: JsonObject) {
        val data = ids.idData.getOrPut(r.id) { JsonObject() }
        doc.entrySet().filter { it.key != "metadata" }.forEach { (k, v) -> data.add(k, v.deepCopy()) }
        data.child("metadata").child("ocr_data").child("name").add("fullName", doc.get("full_name"))
        r.attributes.addProperty("is_id_verified", true)
        r.attributes.addProperty("identity_verification_passed_timestamp", Instant.now().toString())
    }
    fun document(id: String?) = ids.documents[id] ?: throw HttpError(404, "No document or interview $id")
    fun verification(call: BackendServer.Call, job: () -> Boolean) = task(call, "id_verification", job).let {
        ok(obj("data" to obj("type" to "id_verification", "id" to it.id, "attributes" to obj("status" to it.status, "status_url" to "/tasks/${it.id}"))))
    }

    route("POST", "/reservations/{reservationId}/id_verification/selfie") { call ->
        val r = owned(call)
        // The one part of the multipart body: after its headers, up to the closing boundary.
        val boundary = call.rawBody.substringBefore("\r\n")
        val selfie = call.rawBody.substringAfter("\r\n\r\n").substringBefore("\r\n$boundary")
        verification(call) {
            val onFile = ids.idData[r.id]?.child("metadata")?.child("images")?.str("selfie")
            onFile != null && String(Base64.getDecoder().decode(onFile), Charsets.UTF_8) == selfie
        }
    }
    route("POST", "/reservations/{reservationId}/id_verification/last_name") { call ->
        val r = owned(call)
        val doc = document(call.body.asJsonObject.str("document_id"))
        verification(call) { (mismatch(r, doc) == null).also { if (it) store(r, doc) } }
    }
    route("POST", "/reservations/{reservationId}/id_verification/incode") { call ->
        val r = owned(call)
        val doc = document(call.body.asJsonObject.str("interview_id"))
        val valid = mismatch(r, doc) == null
        if (valid) store(r, doc)
        ok(obj("id_valid" to valid))
    }
    route("GET", "/reservations/{reservationId}/id_verification") { call ->
        ok(ids.idData[owned(call).id] ?: throw HttpError(404, "No ID verification data"))
    }
    route("POST", "/v1/reservations/{reservationId}/eva/passport_data") { call ->
        val r = owned(call)
        val passport = call.body.objAt("passport_data")
        val problem = mismatch(r, passport)
        if (problem == null) store(r, passport)
        ok(obj("reservation_id" to r.id, "status" to if (problem == null) "verified" else "rejected", "message" to problem))
    }
}
