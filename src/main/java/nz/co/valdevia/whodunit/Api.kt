package nz.co.valdevia.whodunit

import android.content.Context
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Thin HTTP client for the REST API.
 *
 *   - session via cookies kept in a [PersistentCookieJar];
 *   - requests carry an `Origin` header and JSON bodies;
 *   - login and logout go through the CSRF flow (`/api/auth/csrf` → form post);
 *   - responses are decoded leniently (`ignoreUnknownKeys`), and bodies that aren't
 *     JSON objects degrade to an empty object.
 */
object Api {
    /**
     * Reading this before init throws UninitializedPropertyAccessException.
     */
    lateinit var client: OkHttpClient
        private set
    private lateinit var jar: PersistentCookieJar

    val json = Json {
        ignoreUnknownKeys = true   // forward-compat: ignore fields added by newer backends
        coerceInputValues = true   // unknown enum value or null into a non-null field → use default
        explicitNulls = false      // omit null fields when encoding request bodies
    }
    private val JSON_TYPE = "application/json".toMediaType()

    /** The backend's address; the system property `whodunit.baseUrl` points it elsewhere (a local stand-in). */
    val baseUrl: String get() = System.getProperty("whodunit.baseUrl") ?: "https://www.app.example"

    /** Call once before any request is made. */
    fun init(context: Context) {
        // Application context keeps the jar from holding an Activity.
        jar = PersistentCookieJar(context.applicationContext)
        client = OkHttpClient.Builder()
            .cookieJar(jar)
            .addInterceptor(Interceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Origin", baseUrl).build())
            })
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** Resolve a (possibly relative) media/api path against the base URL. */
    fun absoluteUrl(pathOrUrl: String): String =
        if (pathOrUrl.startsWith("http")) pathOrUrl else baseUrl + pathOrUrl

    private suspend fun execute(request: Request): String = withContext(Dispatchers.IO) {
        // The body is read before the status check so error replies can still be parsed; use
        // closes the response either way.
        client.newCall(request).execute().use { res ->
            val body = res.body.string()
            if (!res.isSuccessful) {
                // A non-JSON body, an array, or a non-primitive "error" value lands in the catch,
                // which reports the raw body instead.
                throw try {
                    val obj = json.parseToJsonElement(body).jsonObject
                    val msg = obj["error"]?.jsonPrimitive?.content
                        ?: obj["message"]?.jsonPrimitive?.content
                        ?: "Request failed"
                    ApiException(msg, res.code)
                } catch (_: Exception) {
                    ApiException(body.ifBlank { "Request failed" }, res.code)
                }
            }
            body
        }
    }

    private fun build(path: String, method: String, body: RequestBody?): Request =
        Request.Builder().url(absoluteUrl(path)).method(method, body).build()

    /**
     * Inline reified body is copied into callers, so json and getRaw must stay public for it to
     * compile.
     */
    suspend inline fun <reified T> get(path: String): T = json.decodeFromString(getRaw(path))

    /** A GET returning the raw body. */
    suspend fun getRaw(path: String): String = execute(build(path, "GET", null))

    suspend fun post(path: String, body: JsonElement? = null): JsonObject {
        // A null body is sent as "{}" rather than an empty body, so the server always gets valid
        // JSON.
        val req = build(path, "POST", (body?.toString() ?: "{}").toRequestBody(JSON_TYPE))
        val raw = execute(req)
        // An empty reply (such as 204) or a non-object JSON body yields an empty object,
        // indistinguishable from "{}".
        return try { json.parseToJsonElement(raw).jsonObject } catch (_: Throwable) { JsonObject(emptyMap()) }
    }

    suspend fun patch(path: String, body: JsonElement): JsonObject {
        val req = build(path, "PATCH", body.toString().toRequestBody(JSON_TYPE))
        val raw = execute(req)
        return try { json.parseToJsonElement(raw).jsonObject } catch (_: Throwable) { JsonObject(emptyMap()) }
    }

    suspend fun delete(path: String): JsonObject {
        val req = build(path, "DELETE", null)
        val raw = execute(req)
        return try { json.parseToJsonElement(raw).jsonObject } catch (_: Throwable) { JsonObject(emptyMap()) }
    }

    private suspend fun postForm(path: String, fields: Map<String, String>): String {
        val form = FormBody.Builder().apply { fields.forEach { (k, v) -> add(k, v) } }.build()
        return execute(build(path, "POST", form))
    }

    private suspend fun csrfToken(): String {
        val token = json.parseToJsonElement(getRaw("/api/auth/csrf")).jsonObject["csrfToken"]!!
        return token.jsonPrimitive.content
    }

    // ── Typed facades ──────────────────────────────────────────────────────────

    suspend fun session(): SessionInfo = json.decodeFromString(getRaw("/api/mobile/session"))

    /**
     * Activate an invite: create the guest's account from the token and password, then
     * sign in with the email the server returns.
     */
    suspend fun createInviteAccount(token: String, password: String) {
        val out = post(
            "/api/guest/signup",
            jsonOf(
                "token" to token,
                "password" to password,
            ),
        )
        // Without an "email" in the reply the account may exist but no sign-in is attempted and no
        // error is raised.
        val createdEmail = out["email"]?.jsonPrimitive?.content ?: return
        login(createdEmail, password, trusted = true)
    }

    /** Sign in (CSRF-protected form post), then verify via the session. */
    suspend fun login(email: String, password: String, trusted: Boolean): SessionInfo {
        // Any failure here, including a missing csrfToken, ends in the generic credentials error
        // below rather than its own message.
        try {
            val csrf = csrfToken()
            postForm(
                "/api/auth/callback/credentials",
                mapOf(
                    "csrfToken" to csrf,
                    "email" to email.trim(),
                    "password" to password,
                    "trusted" to trusted.toString(),
                    "json" to "true",
                ),
            )
        } catch (_: Throwable) {
            // The session check below decides whether sign-in worked.
        }
        val s = session()
        if (s.host == null) {
            throw ApiException("Incorrect email or password — or your email isn't verified yet.")
        }
        return s
    }

    /** Sign out. Clears the local cookie jar even if the server call fails. */
    suspend fun logout() {
        try {
            val csrf = csrfToken()
            postForm("/api/auth/signout", mapOf("csrfToken" to csrf, "json" to "true"))
        } catch (_: Throwable) {
            // proceed to clear local cookies regardless
        }
        // Runs after the server call whether it succeeded or not, so the device is always signed
        // out locally.
        jar.clear()
    }
}
