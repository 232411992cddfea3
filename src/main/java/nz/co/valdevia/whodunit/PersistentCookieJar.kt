/*
 * Keeps OkHttp cookies in memory and copies the persistent ones into private SharedPreferences so
 * they survive restarts. The constructor reloads the saved strings, each save merges the new
 * cookies and prunes expired ones, and each request gets only the unexpired cookies that match its
 * URL.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import android.content.SharedPreferences
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class PersistentCookieJar(context: Context) : CookieJar {
    private val prefs: SharedPreferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE)
    private val store = mutableMapOf<String, Cookie>()

    init {
        prefs.getStringSet("all", emptySet())!!.forEach { serialized ->
            val c = Cookie.parse(Api.baseUrl.toHttpUrl(), serialized)
            if (c != null) store[key(c)] = c
        }
    }

    private fun key(c: Cookie) = "${c.name};${c.domain};${c.path}"

    @Synchronized
    private fun persist() {
        val now = System.currentTimeMillis()
        // A server deletes a cookie by sending one that has already expired; it replaces the
        // stored entry and is removed here.
        store.values.removeAll { it.expiresAt < now }
        // Session cookies are kept only in memory.
        prefs.edit().putStringSet("all", store.values.filter { it.persistent }.map { it.toString() }.toSet()).apply()
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookies.forEach { store[key(it)] = it }
        persist()
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return store.values.filter { it.expiresAt >= now && it.matches(url) }
    }

    @Synchronized
    fun clear() {
        store.clear()
        persist()
    }
}
