package nz.co.valdevia.whodunit

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

// Themes browse screens: the theme list + a single theme's detail.

fun openInBrowser(context: Context, url: String) {
    CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(Api.absoluteUrl(url)))
}

@Composable
fun ThemesScreen(nav: Nav) {
    Screen(title = "Mystery themes", onBack = { nav.pop() }) {
        // remember keeps one loader lambda across recompositions, so Loader does not see a new
        // loader on every recomposition.
        Loader(loader = remember { { fetchThemeList() } }) { d, reload -> ThemesContent(d, reload, nav) }
    }
}

@Composable
fun ThemeDetailScreen(nav: Nav, slug: String) {
    // Read here and passed down, because the checkout callback is not composable and cannot read
    // LocalContext itself.
    val context = LocalContext.current
    Screen(title = "Theme", onBack = { nav.pop() }) {
        // Keying both the reload and the remembered loader on slug makes another theme fetch fresh
        // data instead of showing the previous one.
        Loader(
            key = slug,
            loader = remember(slug) {
                { Api.json.decodeFromString<ThemeDetail>(Api.getRaw("/api/mobile/themes/$slug")) }
            },
        ) { d, reload -> ThemeDetailContent(d, reload, nav, context) }
    }
}
