// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendServer.Companion.ok
import com.allatro.stubs.BackendServer.HttpError
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap

/** Where the mobile-keys invitation codes come from: the replacement key server (stubs/keyserver). */
class MobileKeysState {
    /** The key server's base URL, e.g. http://127.0.0.1:18432/tsm (setting `key.server.url`, else KEY_SERVER_URL). */
    var keyServerUrl: String? = System.getProperty("key.server.url") ?: System.getenv("KEY_SERVER_URL")

    /** A new invitation code, issued by the key server. */
    fun issueInvitation(): String {
        val url = keyServerUrl ?: throw HttpError(503, "No key server set (key.server.url)")
        val connection = URL("$url/invitations").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        if (connection.responseCode != 200) throw HttpError(502, "Key server answered ${connection.responseCode}")
        return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}

private val mobileKeysStates = WeakHashMap<BackendState, MobileKeysState>()

val BackendState.mobileKeys: MobileKeysState get() = synchronized(mobileKeysStates) { mobileKeysStates.getOrPut(this) { MobileKeysState() } }

/** The app install's mobile-keys endpoint: an invitation code, for a user holding a reservation in a mobile-keys room. */
fun BackendServer.installAssaAbloyRoutes() {
    route("GET", "/users/{userId}/app_installs/{appInstallId}/assa_abloy_endpoint") { call ->
        if (call.params["userId"] != call.user) throw HttpError(403, "Not this user's app install")
        state.appInstalls[call.params["appInstallId"]]?.takeIf { it.userId == call.user }
            ?: throw HttpError(404, "No app install ${call.params["appInstallId"]}")
        val mobileKeysRoom = state.reservations.values.any { r ->
            r.ownerId == call.user && r.locationIds.any { state.locations[it]?.attributes?.str("lock_type") == "assa_abloy_lock" }
        }
        if (!mobileKeysRoom) throw HttpError(404, "No mobile-keys reservation")
        ok(obj("assa_abloy_invitation_code" to state.mobileKeys.issueInvitation()))
    }
}
