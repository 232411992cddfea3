/*
 * Fetches one party's assignment data and decodes it on each call.
 */
package nz.co.valdevia.whodunit

internal class AssignScreenFetch(private val id: String) {
    suspend operator fun invoke(): AssignData = Api.json.decodeFromString(Api.getRaw("/api/mobile/parties/$id/assign"))
}
