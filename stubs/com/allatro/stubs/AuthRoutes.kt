// Stand-in: part of the replacement backend server (see BackendServer.kt and the README).
package com.allatro.stubs

import com.allatro.stubs.BackendServer.Companion.obj
import com.allatro.stubs.BackendServer.Companion.ok
import com.allatro.stubs.BackendServer.HttpError

/** OAuth token endpoint: exchanges a sign-in code, or a refresh token, for new tokens. */
fun BackendServer.installAuthRoutes() {
    route("POST", "/oauth/token", auth = false) { call ->
        state.tokenRequests++
        state.tokenGate?.await(10, java.util.concurrent.TimeUnit.SECONDS)
        val userId = when (call.form["grant_type"]) {
            "authorization_code" -> state.authCodes.remove(call.form["code"])
            "refresh_token" -> state.refreshTokens.remove(call.form["refresh_token"])?.also { state.refreshCount++ }
            else -> throw HttpError(400, "Unsupported grant type")
        } ?: throw HttpError(401, "Invalid grant")
        val refresh = state.secret().also { state.refreshTokens[it] = userId }
        ok(obj(
            "access_token" to state.issueToken(userId), "token_type" to "Bearer", "expires_in" to state.tokenLifetimeSeconds,
            "refresh_token" to refresh, "scope" to "guest", "uid" to 0
        ))
    }
}
