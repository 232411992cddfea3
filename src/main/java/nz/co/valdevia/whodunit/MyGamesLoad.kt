package nz.co.valdevia.whodunit

/**
 * Fetch the host's games.
 */
suspend fun loadMyGames(): MyGames = Api.json.decodeFromString<MyGames>(Api.getRaw("/api/mobile/my-games"))
