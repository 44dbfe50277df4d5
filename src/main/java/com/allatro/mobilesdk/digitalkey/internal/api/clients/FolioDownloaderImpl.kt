/*
 * Makes one blocking OkHttp GET per download and parses a successful body into a Folio with the
 * Allatro Gson setup.
 */
package com.allatro.mobilesdk.digitalkey.internal.api.clients

import com.allatro.android.logger.Logger
import com.allatro.api.sdk.infrastructure.AllatroJson
import com.allatro.mobilesdk.digitalkey.api.Folio
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request

/** Downloads the folio JSON at the reservation's folio URL; a non-2xx answer is a [FolioException]. */
internal class FolioDownloaderImpl(
    private val client: OkHttpClient,
    private val logger: Logger
) : FolioDownloader {
    private val gson = AllatroJson(null).gson

    override fun downloadFolio(url: String): Single<Folio> = safeSingleFromRunnable(logger) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            val body = response.body?.string()
            // The body is read before the status check, so the FolioException carries the server's
            // error text as its message. use closes the response on every path.
            if (!response.isSuccessful) throw FolioException(response.code, body)
            gson.fromJson(body, Folio::class.java)
        }
    }
}
