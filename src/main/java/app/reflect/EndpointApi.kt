/*
 * Every request method may throw ApiException2 and returns the server's HttpResponse. They differ
 * only in whether a body and a content type are passed, and sendAsync returns a function that
 * yields the response when it is called.
 */
package app.reflect

/** HTTP access to the key server. */
interface EndpointApi {
    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    /** What a queued request to the key server is: an invitation redemption or a command acknowledgement. */
    enum class RequestKind {
        INVITATION,
        ACKNOWLEDGEMENT;

        /**
         * fromString compares exact constant names, so null, or "invitation" in lowercase, yields
         * null.
         */
        companion object {
            /** The kind of this name, or null for an unknown one. */
            @JvmStatic
            fun fromString(name: String?): RequestKind? = values().firstOrNull { it.name == name }
        }
    }

    @Throws(ApiException2::class)
    fun sendRequest(url: String, contentType: String, body: String?, method: HttpMethod, authorization: String?): HttpResponse

    @Throws(ApiException2::class)
    fun sendEmpty(url: String, method: HttpMethod, authorization: String?): HttpResponse

    @Throws(ApiException2::class)
    fun sendWithBody(url: String, body: String?, method: HttpMethod, authorization: String?): HttpResponse

    @Throws(ApiException2::class)
    fun sendAsync(url: String, method: HttpMethod, authorization: String?): () -> HttpResponse
}
