package app.reflect

/** HTTP access to the key server. */
interface EndpointApi {
    enum class HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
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
