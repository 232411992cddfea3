package nz.co.valdevia.whodunit

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Creates a solo test party (fake guests) for the theme, then opens it in the live view.
 */
suspend fun adminCreateTestParty(nav: Nav, themeId: String, guestCount: String) {
    val created = Api.post(
        "/api/admin/test-party",
        jsonOf("plotThemeId" to themeId, "guestCount" to guestCount.toInt()),
    )["party"] as JsonObject
    nav.push(Route.AdminLiveParty(created["id"]!!.jsonPrimitive.content))
}
