/*
 * Stores cookies in memory per host for OkHttp, replacing any stored cookie that matches a new one
 * by name, domain and path.
 */
package app.reflect

import java.util.ArrayList
import java.util.HashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class MemoryCookieJar : CookieJar {

    private val cookies = HashMap<String, List<Cookie>>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookies[url.host] ?: ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // For example, stored a=1 and b=2 plus a new matching a=3 leave b=2 and a=3.
        val kept = this.cookies[url.host].orEmpty().filter { old -> cookies.none { it.name == old.name && it.domain == old.domain && it.path == old.path } }
        this.cookies[url.host] = kept + cookies
    }
}
