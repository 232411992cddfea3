package nz.co.valdevia.whodunit

import android.content.Context
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Starts the web checkout for the [tiers] of theme [slug]: the server answers the checkout page's
 * url, which opens in the browser. Payment is confirmed there, not in the app.
 */
suspend fun Api.checkout(slug: String, tiers: List<String>, context: Context) {
    val out = post("/api/checkout", jsonOf("slug" to slug, "tiers" to JsonArray(tiers.map { JsonPrimitive(it) })))
    val url = out["url"]!!.jsonPrimitive.content
    openInBrowser(context, url)
}
