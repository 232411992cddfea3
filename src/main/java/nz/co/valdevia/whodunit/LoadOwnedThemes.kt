package nz.co.valdevia.whodunit

/** Loads the theme options the host owns. */
suspend fun loadOwnedThemes(): OwnedThemeOptions {
    val json = Api.json

    val s = Api.getRaw("/api/host/owned-themes")

    // Decoding throws if the body doesn't match OwnedThemeOptions.
    return json.decodeFromString(OwnedThemeOptions.serializer(), s)
}
