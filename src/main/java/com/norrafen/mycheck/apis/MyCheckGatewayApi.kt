/*
 * Client for the gateway's token refresh: it posts the request as JSON and turns the answer into a
 * RefreshToken, blocking the caller and throwing ClientException on a non-2xx status.
 */
package com.norrafen.mycheck.apis

import com.norrafen.mycheck.infrastructure.ApiClient
import com.norrafen.mycheck.models.RefreshToken
import com.norrafen.mycheck.models.RefreshTokenRequest

class MyCheckGatewayApi(baseUrl: String) : ApiClient(baseUrl) {
    fun refreshToken(request: RefreshTokenRequest): RefreshToken = post("/payments/refresh_token", request, RefreshToken::class.java)
}
