/*
 * Unit tests of the non-UI helpers, run under Robolectric for an application context: invite-token
 * extraction, the Action error wrapper, Api error decoding against a local StubServer, and
 * PersistentCookieJar persistence.
 */
package nz.co.valdevia.whodunit

import android.content.Context
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.runTest
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.Raw
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test fun extractInviteToken() {
        // A token taken from a /play/ URL path may be short; surrounding whitespace and the query
        // are dropped.
        assertEquals("ab-12", extractInviteToken(" https://x.example/play/ab-12?x=1\n"))
        assertEquals("abcdefghijklmnop", extractInviteToken(" abcdefghijklmnop "))
        // A bare 15-character string is rejected while 16 is accepted. Inner spaces, empty input
        // and paths other than /play/ also give null.
        listOf("abcdefghijklmno", "abcdefgh ijklmnopq", "", "https://x.example/check/abcdefghijklmnop")
            .forEach { assertNull(it, extractInviteToken(it)) }
    }

    @Test fun actionErrors() = runTest {
        val a = Action(this)
        var done = 0
        a.run({ done++ }) { throw ApiException("Nope", 400) }
        // busy is set as soon as run is called, before the coroutine has run.
        assertTrue(a.busy)
        advanceUntilIdle()
        assertEquals("Nope", a.error); assertFalse(a.busy)
        // A new run clears the previous error right away. A non-ApiException then becomes the
        // generic message.
        a.run({ done++ }) { throw IllegalStateException() }
        assertEquals("", a.error)
        advanceUntilIdle()
        assertEquals("Something went wrong.", a.error)
        a.run({ done++ }) {}
        advanceUntilIdle()
        // Only the successful run calls its success callback, so done is 1.
        assertEquals("", a.error); assertEquals(1, done)
    }

    @Test fun apiErrorDecoding() {
        val s = StubServer().apply {
            route("GET", "/m") { Raw("application/json", """{"message":"Msg"}""".toByteArray(), 400) }
            route("GET", "/r") { Raw("text/plain", "Boom".toByteArray(), 502) }
            route("GET", "/b") { Raw("text/plain", ByteArray(0), 500) }
        }.start()
        // The base URL must be set before Api.init for the requests to reach this server.
        System.setProperty("whodunit.baseUrl", s.url)
        Api.init(getApplicationContext())
        fun err(p: String) = runBlocking { runCatching { Api.getRaw(p) }.exceptionOrNull() as ApiException }.let { it.message to it.code }
        try {
            // A request with no session gets the sign-in message with 401.
            assertEquals("Please sign in." to 401, err("/api/account/sound"))
            assertEquals("Msg" to 400, err("/m"))
            assertEquals("Boom" to 502, err("/r"))
            // A JSON message field is used as is, a plain-text body is used as is, and an empty
            // body falls back to Request failed.
            assertEquals("Request failed" to 500, err("/b"))
        } finally { s.stop() }
    }

    @Test fun cookieJar() {
        val ctx = getApplicationContext<Context>()
        val url = "${Api.baseUrl}/".toHttpUrl()
        fun c(s: String) = Cookie.parse(url, s)!!
        fun names(j: PersistentCookieJar) = j.loadForRequest(url).map { "${it.name}=${it.value}" }.sorted()
        val jar = PersistentCookieJar(ctx)
        // t expires after one second, s has no expiry and is a session cookie, and a lasts ten
        // minutes.
        jar.saveFromResponse(url, listOf(c("a=1; Max-Age=600"), c("s=1"), c("t=1; Max-Age=1")))
        // A cookie with the same name replaces the earlier one, so a becomes 2.
        jar.saveFromResponse(url, listOf(c("a=2; Max-Age=600")))
        Thread.sleep(1_100)
        assertEquals(listOf("a=2", "s=1"), names(jar))
        // A new jar on the same context reloads only the cookie with Max-Age. Session cookie s is
        // not restored.
        assertEquals(listOf("a=2"), names(PersistentCookieJar(ctx)))
    }
}
