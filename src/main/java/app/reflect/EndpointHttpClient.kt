/*
 * Sends HTTP requests for EndpointApi through one OkHttp client built at construction. That client
 * carries per-instance timeouts, TLS-only connection specs unless plain text is allowed, optional
 * certificate pins, and an in-memory cookie jar shared by every call. sendEmpty and sendWithBody
 * fix a content type and delegate to sendRequest. sendRequest parses the URL, has buildCall
 * assemble headers, body and credentials, runs the call synchronously and hands the response to
 * handleResponse. Failures on that path surface as ApiException2, and sendAsync only defers
 * sendEmpty into a lambda.
 */
package app.reflect

import com.assaabloy.mobilekeys.api.tsm.Environment
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit.MILLISECONDS
import okhttp3.Call
import okhttp3.CertificatePinner
import okhttp3.ConnectionSpec
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.bouncycastle.util.encoders.Base64
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class EndpointHttpClient @JvmOverloads constructor(
    pinning: List<Environment>? = null,
    connectTimeout: Int = DEFAULT_CONNECT_TIMEOUT,
    readTimeout: Int = DEFAULT_READ_TIMEOUT,
    writeTimeout: Int = DEFAULT_WRITE_TIMEOUT,
    enablePlainText: Boolean = false
) : EndpointApi {

    companion object {
        /**
         * These values are milliseconds converted to Long in init, so 5000 is a five-second write
         * limit while reads may wait up to 15 seconds.
         */
        const val DEFAULT_WRITE_TIMEOUT = 5000
        const val DEFAULT_CONNECT_TIMEOUT = 6000
        const val DEFAULT_READ_TIMEOUT = 15000

        @JvmField
        val DEFAULT_TEXT = StringDecoder.decodeWithTwoKeys("",
                (PrimaryStringKey.value() xor 0x4cdef9bd).toChar(),
                (SecondaryStringKey.value() xor 0x980404cb.toInt()).toChar())

        /**
         * This charset converts URL user info to bytes and the Base64 output back to text in
         * buildCall; Charset.forName throws if the platform lacks the named charset, which would
         * fail class initialization.
         */
        private val CHARSET = Charset.forName(StringDecoder.decodeWithThreeKeys("",
                (PrimaryStringKey.value() xor 0x4cdef9ca).toChar(),
                (SecondaryStringKey.value() xor 0x98040484.toInt()).toChar(),
                (TertiaryStringKey.value() xor 0xaa995510.toInt()).toChar()))
        /**
         * The media type is parsed once; toMediaTypeOrNull yields null instead of throwing, and a
         * null type leaves request bodies without a media type.
         */
        private val DEFAULT_MEDIA_TYPE: MediaType? = StringDecoder.decodeWithTwoKeys("",
                (PrimaryStringKey.value() xor 0x4cdef992).toChar(),
                (SecondaryStringKey.value() xor 0x980404cf.toInt()).toChar()).toMediaTypeOrNull()
    }

    private val logger: Logger = LoggerFactory.getLogger(EndpointHttpClient::class.java)
    private val client: OkHttpClient
    /**
     * The jar belongs to one client instance, so cookies set by a response go out on later calls
     * from the same instance but are never shared between instances.
     */
    private val cookieJar = MemoryCookieJar()

    init {
        // MODERN_TLS admits only TLS connections, so http URLs fail unless enablePlainText leaves
        // OkHttp's default specs, which include cleartext, in place.
        val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()

        val builder = OkHttpClient.Builder()
                .connectTimeout(connectTimeout.toLong(), MILLISECONDS)
                .readTimeout(readTimeout.toLong(), MILLISECONDS)
                .writeTimeout(writeTimeout.toLong(), MILLISECONDS)
                .followRedirects(true)
                .followSslRedirects(true)
                .retryOnConnectionFailure(true)
                .cookieJar(cookieJar)

        if (!enablePlainText) {
            builder.connectionSpecs(listOf(cs))
        }

        if (pinning != null) {
            val certificatePinnerBuilder = CertificatePinner.Builder()

            // Each environment adds one pin for its host, and environments naming the same host
            // accumulate pins; OkHttp accepts the connection when any pin for that host matches.
            pinning.forEach {
                certificatePinnerBuilder.add(it.host(), it.publicKey())
            }

            builder.certificatePinner(certificatePinnerBuilder.build())
        }

        client = builder.build()
    }

    private fun logRequest(url: String, body: String?, method: EndpointApi.HttpMethod) {
        arrayOf(method.name, url, body.sanitizeBody())
    }

    /**
     * Removes the access token and push id keys in place; a null receiver does nothing.
     */
    private fun JsonObject?.stripSensitiveFields() {
        this?.run {
            remove(EndpointApiProperty.ACCESS_TOKEN.toString())
            remove(EndpointApiProperty.PUSH_ID.toString())
        }
    }

    @Throws(IOException::class, ApiException2::class)
    private fun handleResponse(response: Response, url: URL): app.reflect.HttpResponse {
        val statusCode = response.code
        // A response body can be read only once, so it is captured here and reused for logging and
        // the returned HttpResponse; a missing body gives null.
        val responseBody = response.body?.string()

        logResponse(url, statusCode, responseBody)

        // Only 503 becomes an exception; every other status, 4xx and other 5xx included, is
        // returned for the caller to inspect.
        if (statusCode == 503) {
            throw app.reflect.ApiException2(StringDecoder.decodeWithThreeKeys("",
                    (SecondaryStringKey.value() xor 0x980404ee.toInt()).toChar(),
                    (QuaternaryStringKey.value() xor 0xba093e0f.toInt()).toChar(),
                    (PrimaryStringKey.value() xor 0x4cdef9a1).toChar()))
        }

        return app.reflect.HttpResponse(statusCode, responseBody)
    }

    private fun buildCall(
            method: EndpointApi.HttpMethod,
            url: URL,
            contentType: String,
            body: String?,
            authorization: String?
    ): Call {
        val headers = StringDecoder.decodeWithThreeKeys("",
                (QuaternaryStringKey.value() xor 0xba093e58.toInt()).toChar(),
                (PrimaryStringKey.value() xor 0x4cdef998).toChar(),
                (SecondaryStringKey.value() xor 0x980404c8.toInt()).toChar())
        // Both decoded header names carry the same contentType value.
        val headersMap = mapOf(
                headers to contentType,
                StringDecoder.decodeWithThreeKeys("",
                        (PrimaryStringKey.value() xor 0x4cdef94a).toChar(),
                        (QuaternaryStringKey.value() xor 0xba093e77.toInt()).toChar(),
                        (TertiaryStringKey.value() xor 0xaa995515.toInt()).toChar()) to contentType
        )

        // GET requests and null bodies send no body, but an empty non-null string still yields a
        // zero-length body for other methods.
        val requestBody = if (method == EndpointApi.HttpMethod.GET || body == null) {
            null
        } else {
            // A non-empty body whose contentType equals the decoded string gets the prebuilt
            // DEFAULT_MEDIA_TYPE; otherwise contentType itself is parsed, and an unparsable value
            // leaves the body untyped.
            val type = if (body.isNotEmpty() && contentType == StringDecoder.decodeWithThreeKeys("",
                            (QuaternaryStringKey.value() xor 0xba093e78.toInt()).toChar(),
                            (SecondaryStringKey.value() xor 0x98040486.toInt()).toChar(),
                            (QuaternaryStringKey.value() xor 0xba093ebd.toInt()).toChar())) {
                DEFAULT_MEDIA_TYPE
            } else {
                contentType.toMediaTypeOrNull()
            }

            body.toRequestBody(type)
        }

        val request = Request.Builder()
                .url(url)
                .apply {
                    headersMap.forEach { (key, value) ->
                        addHeader(key, value)
                    }
                }
                .method(method.name, requestBody).apply {
                    // An explicit authorization value wins, and URL credentials are consulted only
                    // when it is null.
                    authorization?.let {
                        addHeader(StringDecoder.decodeWithThreeKeys("",
                                (QuaternaryStringKey.value() xor 0xba093e2e.toInt()).toChar(),
                                (QuaternaryStringKey.value() xor 0xba093ecd.toInt()).toChar(),
                                (TertiaryStringKey.value() xor 0xaa995510.toInt()).toChar()), it)
                    } ?: run {
                        // Fall back to the credentials embedded in the URL
                        if (url.userInfo != null) {
                            // User info is encoded as given, so "u:p" becomes "dTpw" before the
                            // decoded prefix is prepended.
                            val encoded = Base64
                                    .encode(url.userInfo.toByteArray(CHARSET))
                                    .toString(CHARSET)
                            val user = StringDecoder.decodeWithTwoKeys("",
                                    (SecondaryStringKey.value() xor 0x9804042b.toInt()).toChar(),
                                    (PrimaryStringKey.value() xor 0x4cdef9a2).toChar()) + encoded

                            addHeader(StringDecoder.decodeWithTwoKeys("",
                                    (QuaternaryStringKey.value() xor 0xba093e08.toInt()).toChar(),
                                    (PrimaryStringKey.value() xor 0x4cdef9a3).toChar()), user)
                        }
                    }
                }
                .build()

        // The call is only created here; sendRequest executes it.
        return client.newCall(request)
    }

    private fun logResponse(url: URL, statusCode: Int, responseBody: String?) {
        if (app.reflect.HttpResponse.isSuccessStatus(statusCode)) {
            arrayOf(statusCode, url.toString(), responseBody)
        } else {
            arrayOf(url.toString(), statusCode, responseBody)
        }
    }

    /**
     * Bodies that mention neither field name (case-insensitive substring check) pass through
     * unchanged. Otherwise the body is parsed as JSON, the two keys are stripped from the nested
     * object under the decoded key, and the reserialized JSON is returned. Non-JSON or non-object
     * input throws inside the try and yields null.
     */
    private fun String?.sanitizeBody(): String? {
        return this?.let {
            val hasAccessTokenOrPushId = this.contains(
                    EndpointApiProperty.ACCESS_TOKEN.toString(),
                    true
            ) || this.contains(
                    EndpointApiProperty.PUSH_ID.toString(),
                    true
            )

            if (hasAccessTokenOrPushId) {
                try {
                    Gson()
                            .fromJson(this, JsonElement::class.java)
                            .asJsonObject
                            .run {
                                get(StringDecoder.decodeWithTwoKeys("",
                                        (SecondaryStringKey.value() xor 0x9804048b.toInt()).toChar(),
                                        (TertiaryStringKey.value() xor 0xaa995517.toInt()).toChar()))?.asJsonObject.stripSensitiveFields()

                                toString()
                            }
                } catch (e: Exception) {
                    null
                }
            } else {
                this
            }
        }
    }

    @Throws(ApiException2::class)
    override fun sendRequest(
            url: String,
            contentType: String,
            body: String?,
            method: EndpointApi.HttpMethod,
            authorization: String?
    ): app.reflect.HttpResponse {
        logRequest(url, body, method)

        try {
            // A malformed URL throws here and is wrapped like any other failure, so callers only
            // ever see ApiException2 with the original as cause.
            val requestUrl = URL(url)
            val call = buildCall(method, requestUrl, contentType, body, authorization)
            // execute blocks the calling thread until a response arrives or a timeout fires,
            // following redirects and retrying connection failures as configured in init.
            val response = call.execute()
            return handleResponse(response, requestUrl)
        } catch (e: Exception) {
            // The 503 ApiException2 from handleResponse is also caught here and wrapped again,
            // carrying its message forward.
            throw app.reflect.ApiException2(e.message, e)
        }
    }

    @Throws(ApiException2::class)
    override fun sendEmpty(
            url: String,
            method: EndpointApi.HttpMethod,
            authorization: String?
    ): app.reflect.HttpResponse {
        // The body is null, so buildCall sends none; this suits methods that need no body.
        return sendRequest(url, StringDecoder.decodeWithTwoKeys("",
                (QuaternaryStringKey.value() xor 0xba093eb6.toInt()).toChar(),
                (SecondaryStringKey.value() xor 0x980404ca.toInt()).toChar()), null, method, authorization)
    }

    @Throws(ApiException2::class)
    override fun sendWithBody(
            url: String,
            body: String?,
            method: EndpointApi.HttpMethod,
            authorization: String?
    ): app.reflect.HttpResponse {
        // The body is passed through with a different fixed decoded content type.
        return sendRequest(url, StringDecoder.decodeWithTwoKeys("",
                (TertiaryStringKey.value() xor 0xaa995520.toInt()).toChar(),
                (TertiaryStringKey.value() xor 0xaa99551c.toInt()).toChar()), body, method, authorization)
    }

    @Throws(ApiException2::class)
    override fun sendAsync(
            url: String,
            method: EndpointApi.HttpMethod,
            authorization: String?
    ): () -> app.reflect.HttpResponse {
        // Nothing is sent until the returned function is invoked, and the request then runs
        // synchronously on the invoking thread.
        return { sendEmpty(url, method, authorization) }
    }
}
