/*
 * A blocking JSON-over-HTTP helper: post serialises a body with Gson and sends it with the shared
 * bearer token. It then either parses the reply into the given class or throws ClientException
 * carrying the status and the response text.
 */
package com.norrafen.mycheck.infrastructure

import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** A non-2xx answer of the payment gateway. */
class ClientException(val statusCode: Int, message: String?) : RuntimeException(message)

/** Posts JSON to the payment gateway at [baseUrl], with [accessToken] as the bearer token. */
open class ApiClient(val baseUrl: String, private val client: OkHttpClient = OkHttpClient()) {

    protected fun <T> post(path: String, body: Any, type: Class<T>): T {
        // trimEnd drops trailing slashes from the base, so a path that starts with '/' is not
        // doubled.
        val request = Request.Builder()
            .url(baseUrl.trimEnd('/') + path)
            .header("Authorization", "Bearer $accessToken")
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType()))
            .build()
        // execute blocks the calling thread until the answer arrives, and use closes the response
        // afterwards.
        client.newCall(request).execute().use { response ->
            val text = response.body?.string()
            if (!response.isSuccessful) throw ClientException(response.code, text)
            return gson.fromJson(text, type)
        }
    }

    companion object {
        /**
         * One token shared by all clients in the process; it is read at each post, so changing it
         * affects later calls.
         */
        @JvmStatic
        var accessToken: String? = null
        private val gson = Gson()
    }
}
