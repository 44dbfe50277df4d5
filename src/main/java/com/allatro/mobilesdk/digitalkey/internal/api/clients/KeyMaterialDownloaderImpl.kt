/*
 * Fetches key material with an HTTP GET and turns the response into a Maybe. A 202 status
 * completes empty, any other success status has its body parsed as JSON into the requested class
 * with Gson, and any other status fails with an IOException that carries the response description.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.google.gson.Gson
import com.allatro.android.logger.Logger
import io.reactivex.Maybe
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.io.Reader
import java.net.HttpURLConnection.HTTP_ACCEPTED

internal class KeyMaterialDownloaderImpl(
    private val gson: Gson,
    internal val okHttpClient: OkHttpClient,
    private val logger: Logger
) : KeyMaterialDownloader {
    override fun <T> downloadKeyMaterial(keyRetrievalUrl: String, responseClass: Class<T>): Maybe<T> {
        return safeSingleFromRunnable(logger) {
            okHttpClient.newCall(Request.Builder().url(keyRetrievalUrl).get().build()).execute()
        }.flatMapMaybe { response ->
            when {
                // Checked before isSuccessful because 202 also counts as success, and it must
                // yield no value instead of a parse.
                response.code == HTTP_ACCEPTED -> Maybe.empty<T>()
                response.isSuccessful -> {
                    val reader: Reader? = response.body?.charStream()
                    when (reader) {
                        // A successful response without a body fails with IllegalStateException
                        // rather than handing Gson a null reader.
                        null -> Maybe.error(IllegalStateException("Empty $response"))
                        else -> Maybe.just(gson.fromJson<T>(reader, responseClass))
                    }
                }
                else -> Maybe.error<T>(IOException(response.toString()))
            }
        }
    }
}
