/*
 * Fetches the raw response from the mobile themes endpoint and decodes it into a ThemeList.
 */
package nz.co.valdevia.whodunit

internal suspend fun fetchThemeList(): ThemeList =
  Api.json.decodeFromString<ThemeList>(Api.getRaw("/api/mobile/themes"))
