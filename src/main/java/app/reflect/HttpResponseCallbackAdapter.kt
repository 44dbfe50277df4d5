/*
 * Calling the adapter as a function forwards the response to success; this class never calls
 * exception itself.
 */
package app.reflect

import java.io.IOException

/** The answer handler of an HTTP request run by [createTask]: each answer goes to [success]. */
abstract class HttpResponseCallbackAdapter : (HttpResponse) -> Unit {
    abstract fun success(response: HttpResponse)

    abstract fun exception(exception: IOException)

    override fun invoke(response: HttpResponse) = success(response)
}
