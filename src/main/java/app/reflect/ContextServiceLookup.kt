/*
 * Function object that maps a system service name to the Context's service, which may be null.
 */
package app.reflect

import android.content.Context

class ContextServiceLookup(private val context: Context) : (String) -> Any? {
    override fun invoke(serviceName: String): Any? {
        return context.getSystemService(serviceName)
    }
}
