package nz.co.valdevia.whodunit

/** Loads the theme options the host owns. */
suspend fun loadOwnedThemes(): OwnedThemeOptions {
    // Decoding throws if the body doesn't match OwnedThemeOptions.
    return Api.json.decodeFromString(OwnedThemeOptions.serializer(), Api.getRaw("/api/host/owned-themes"))
}
