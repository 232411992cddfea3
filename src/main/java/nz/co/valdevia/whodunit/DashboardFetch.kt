/*
 * Fetches the dashboard endpoint's raw text and decodes it into Dashboard.
 */
package nz.co.valdevia.whodunit

internal class DashboardFetch : suspend () -> Dashboard {
    override suspend fun invoke(): Dashboard = Api.json.decodeFromString(Dashboard.serializer(), Api.getRaw("/api/mobile/dashboard"))
}
