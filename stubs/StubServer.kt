// Stand-in for the app's backend and update server, for runs and tests on this machine; not the real service.
// This file: the HTTP plumbing (JDK HttpServer on 127.0.0.1, routing, cookies, JSON), the update files,
// the generated sounds, and main().
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.PI
import kotlin.math.sin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject

/** An error answered as `{"error": message}` with [status]. */
class StubError(val status: Int, message: String) : Exception(message)

fun fail(status: Int, message: String): Nothing = throw StubError(status, message)

/** A JSON value from plain Kotlin values: null, strings, numbers, booleans, lists, maps and JSON elements. */
fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> buildJsonObject { v.forEach { (k, x) -> put(k.toString(), json(x)) } }
    is Iterable<*> -> buildJsonArray { v.forEach { add(json(it)) } }
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = buildJsonObject { pairs.forEach { (k, v) -> put(k, json(v)) } }
fun obj(map: Map<String, Any?>): JsonObject = json(map) as JsonObject

/** A non-JSON answer. */
class Raw(val type: String, val bytes: ByteArray, val status: Int = 200)

/** One request: its path parameters, query, body (JSON or form) and the signed-in account. */
class Call(val ex: HttpExchange, val data: StubData, val params: Map<String, String>) {
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery)
    val body: String = ex.requestBody.readBytes().decodeToString()
    val json: JsonObject by lazy { runCatching { Json.parseToJsonElement(body).jsonObject }.getOrElse { JsonObject(emptyMap()) } }
    val form: Map<String, String> by lazy { parseForm(body) }
    val cookies: Map<String, String> = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }
        .mapNotNull { c -> c.trim().split('=', limit = 2).takeIf { it.size == 2 }?.let { it[0] to it[1] } }.toMap()
    val setCookies = mutableListOf<String>()
    val user: User? = cookies["session"]?.let { data.sessions[it] }?.let { data.user(it) }

    fun param(name: String) = params.getValue(name)
    fun str(name: String): String? = (json[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content
    fun bool(name: String): Boolean? = (json[name] as? JsonPrimitive)?.let { it.booleanOrNull ?: it.content.toBooleanStrictOrNull() }
    fun int(name: String): Int? = (json[name] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content?.toDoubleOrNull()?.toInt()
    fun strings(name: String): List<String> = (json[name] as? JsonArray)?.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p !is JsonNull }?.content }.orEmpty()
    fun objects(name: String): List<JsonObject> = (json[name] as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

    fun signedIn(): User = user ?: fail(401, "Please sign in.")
    fun admin(): User = signedIn().also { if (!it.isAdmin) fail(403, "Admins only.") }

    fun signIn(u: User, remember: Boolean) {
        val id = newToken(32)
        data.sessions[id] = u.id
        setCookies += "session=$id; Path=/; HttpOnly" + if (remember) "; Max-Age=2592000" else ""
    }

    companion object {
        fun parseForm(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], Charsets.UTF_8) to URLDecoder.decode(kv.getOrElse(1) { "" }, Charsets.UTF_8)
        }
    }
}

typealias Handler = Call.() -> Any?

/**
 * The stand-in server: the REST API under /api, the sounds under /sounds and the update files under
 * /downloads, all from one in-memory [data] store.
 */
class StubServer(val data: StubData = StubData()) {
    /** versionCode of the "published" build in android-version.json: the app's own build (16) until a test or run publishes a newer one. */
    @Volatile var versionCode = 16
    @Volatile var versionName = "1.19"

    private class Route(val method: String, val parts: List<String>, val handler: Handler)
    private val routes = mutableListOf<Route>()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val url: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun route(method: String, pattern: String, handler: Handler) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    init {
        route("GET", "/downloads/android-version.json") {
            obj("versionCode" to versionCode, "versionName" to versionName, "apkPath" to "/downloads/whodunit.apk")
        }
        route("GET", "/downloads/whodunit.apk") { Raw("application/vnd.android.package-archive", apk()) }
        route("GET", "/sounds/{file}") {
            val name = param("file").removeSuffix(".wav")
            if (!param("file").endsWith(".wav") || !name.matches(Regex("[a-z0-9_-]+"))) fail(404, "No such sound.")
            Raw("audio/wav", wav(name))
        }
        installRoutes()
    }

    fun start(port: Int = 0): StubServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val threads = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.executor = threads
        s.start()
        server = s
        pool = threads
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trim('/').split('/')
        var status = 200
        var type = "application/json"
        var bytes: ByteArray
        var call: Call? = null
        try {
            val match = routes.asSequence().filter { it.method == ex.requestMethod && it.parts.size == path.size }
                .mapNotNull { r -> bind(r.parts, path)?.let { r to it } }.firstOrNull()
                ?: fail(404, "Not found: ${ex.requestMethod} /${path.joinToString("/")}")
            val result = synchronized(data) {
                val c = Call(ex, data, match.second)
                call = c
                c.user?.let { u ->
                    u.lastSeen = now()
                    val agent = ex.requestHeaders.getFirst("User-Agent").orEmpty()
                    if ("okhttp" in agent.lowercase() || "android" in agent.lowercase()) u.usesAndroid = true
                }
                match.first.handler(c)
            }
            when (result) {
                is Raw -> { status = result.status; type = result.type; bytes = result.bytes }
                is JsonElement -> bytes = result.toString().toByteArray()
                else -> bytes = obj("ok" to true).toString().toByteArray()
            }
        } catch (e: StubError) {
            status = e.status
            bytes = obj("error" to e.message).toString().toByteArray()
        } catch (e: Exception) {
            status = 500
            bytes = obj("error" to (e.message ?: e.toString())).toString().toByteArray()
        }
        call?.setCookies?.forEach { ex.responseHeaders.add("Set-Cookie", it) }
        ex.responseHeaders.set("Content-Type", if (type == "application/json") "$type; charset=utf-8" else type)
        ex.responseHeaders.set("Cache-Control", "no-store")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun bind(parts: List<String>, path: List<String>): Map<String, String>? {
        val out = mutableMapOf<String, String>()
        parts.zip(path).forEach { (p, s) ->
            if (p.startsWith("{")) out[p.trim('{', '}')] = URLDecoder.decode(s, Charsets.UTF_8) else if (p != s) return null
        }
        return out
    }

    companion object {
        const val ADMIN_EMAIL = "admin@example.com"
        const val ADMIN_PASSWORD = "adminpass1"
        const val HOST_EMAIL = "host@example.com"
        const val HOST_PASSWORD = "hostpass1"
        /** The theme the seeded host owns (small tier) — "Murder at Marlowe Manor". */
        const val OWNED_THEME_ID = "th-manor"
        const val OWNED_THEME_SLUG = "marlowe-manor"
        /** The theme nobody owns at the start — "Treachery on the Tide", an elimination-vote game. */
        const val UNOWNED_THEME_ID = "th-tide"
        const val UNOWNED_THEME_SLUG = "treachery-on-the-tide"
        /** Sign-ups with an email ending in this domain skip email verification and sign straight in. */
        const val INSTANT_DOMAIN = "@instant.example"

        /** A short mono 16-bit PCM wav: a 0.2 s tone whose pitch depends on the name. */
        fun wav(name: String): ByteArray {
            val rate = 8000
            val samples = rate / 5
            val freq = 220.0 + (name.hashCode().mod(8)) * 110.0
            val pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (i in 0 until samples) {
                val fade = minOf(1.0, (samples - i) / 400.0)
                pcm.putShort((sin(2 * PI * freq * i / rate) * 12000 * fade).toInt().toShort())
            }
            val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            head.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVE".toByteArray())
            head.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            head.put("data".toByteArray()).putInt(samples * 2)
            return head.array() + pcm.array()
        }

        /** The "update" download: a small zip in the APK's shape (not an installable app). */
        fun apk(): ByteArray {
            val out = ByteArrayOutputStream()
            ZipOutputStream(out).use { zip ->
                zip.putNextEntry(ZipEntry("AndroidManifest.xml"))
                zip.write("stand-in update package from the local stub server".toByteArray())
                zip.closeEntry()
            }
            return out.toByteArray()
        }
    }
}

/** Runs the stand-in on 127.0.0.1 at the port given as the first argument (default 8787) until killed. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 8787)
    println("Stand-in backend (not the real service) at ${server.url} — admin ${StubServer.ADMIN_EMAIL}/${StubServer.ADMIN_PASSWORD}, host ${StubServer.HOST_EMAIL}/${StubServer.HOST_PASSWORD}")
    Thread.currentThread().join()
}
