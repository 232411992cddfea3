package nz.co.valdevia.whodunit

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    // Invite token from the join link that opened the app, if any.
    var deepLinkToken by mutableStateOf<String?>(null)
        private set
    // Set when the opening link's path ends in /check.
    var deepLinkCheck by mutableStateOf(false)
        private set
    // Passed to the dashboard.
    var dashboardVisits by mutableIntStateOf(0)

    // Self-update dialog state. null = no dialog.
    // Sealed state so the found/up-to-date/failed dialogs stay mutually exclusive.
    private sealed interface UpdateState {
        data object Checking : UpdateState            // manual check in flight
        data class Found(val name: String, val url: String) : UpdateState
        data object UpToDate : UpdateState
        data class Failed(val message: String) : UpdateState
    }
    private var update by mutableStateOf<UpdateState?>(null)
    // The update server; the system property `whodunit.updateUrl` points it elsewhere (a local stand-in).
    private val updateUrl: String get() = System.getProperty("whodunit.updateUrl") ?: "https://updates.example"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Api.init(applicationContext)
        // A join link that opened the app: remember its invite token.
        deepLinkToken = intent?.data?.toString()?.let(::extractInviteToken)
        // The shareable /check URL (the token may be absent).
        deepLinkCheck = intent?.data?.path?.trimEnd('/')?.endsWith("/check") == true
        setContent {
            WdTheme {
                // Bumped on every return to the foreground; re-runs the silent update check.
                var updateKey by remember { mutableIntStateOf(0) }
                val lifecycleOwner = LocalLifecycleOwner.current
                DisposableEffect(lifecycleOwner) {
                    val observer = LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_RESUME) updateKey++
                    }
                    lifecycleOwner.lifecycle.addObserver(observer)
                    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
                }
                UpdatePrompt(updateKey)
                // A join link (or the /check URL) opens above the start route.
                CompositionLocalProvider(LocalCheckForUpdates provides ::checkNow) {
                    App(deepLinkToken, deepLinkCheck, onDashboardVisit = { dashboardVisits++ })
                }
            }
        }
    }

    /** Manual check: show a checking dialog, then resolve it
     *  into found / up-to-date / failed. */
    fun checkNow() {
        update = UpdateState.Checking
        checkForUpdate(manual = true)
    }

    /** Fetch the version file; set `update` (newer build), or — only for a manual
     *  check — the up-to-date / failed confirmation. Silent failure otherwise. */
    fun checkForUpdate(manual: Boolean) {
        thread {
            val result = try {
                // Always ask with a no-cache request plus a cache-busting query.
                val url = URL("$updateUrl/downloads/android-version.json?t=${System.currentTimeMillis()}")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    useCaches = false
                    setRequestProperty("Cache-Control", "no-cache")
                    connectTimeout = 10_000
                    readTimeout = 10_000
                }
                // The connection is let go once the answer is read, or once it fails.
                val obj = try {
                    if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode}")
                    JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                } finally {
                    conn.disconnect()
                }
                val code = obj.optInt("versionCode", 0)
                val name = obj.optString("versionName")
                val apkPath = obj.optString("apkPath")
                // Only a published, newer, same-origin build offers an update.
                when {
                    code > 16 && apkPath.startsWith("/downloads/") && ".." !in apkPath ->
                        UpdateState.Found(name, "$updateUrl$apkPath")
                    manual -> UpdateState.UpToDate
                    else -> null
                }
            } catch (_: Exception) {
                if (manual) UpdateState.Failed("Can't reach the server. Check your connection and try again.") else null
            }
            runOnUiThread {
                if (isFinishing) return@runOnUiThread
                // A manual result only lands while its checking dialog is still up.
                if (manual && update != UpdateState.Checking) return@runOnUiThread
                result?.let { update = it }
            }
        }
    }

    /** Download the APK and hand it to the system installer. The install itself
     *  needs the user's per-app "allow from this source" permission, granted in
     *  system settings. */
    private fun promptInstall(apkUrl: String) {
        if (!packageManager.canRequestPackageInstalls()) {
            Toast.makeText(this, "Allow Whodunit to install apps, then try again.", Toast.LENGTH_LONG).show()
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:$packageName"),
                )
            )
            return
        }
        Toast.makeText(this, "Downloading…", Toast.LENGTH_SHORT).show()
        thread {
            try {
                val dir = File(cacheDir, "updates").apply { mkdirs() }
                val part = File(dir, "whodunit.apk.part")
                val apk = File(dir, "whodunit.apk")
                val conn = (URL(apkUrl).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000
                    readTimeout = 120_000
                }
                if (conn.responseCode !in 200..299) error("Download failed (${conn.responseCode}).")
                conn.inputStream.use { input -> part.outputStream().use { out -> input.copyTo(out) } }
                // Download to a .part file, then swap it in, so a half-written APK is never installed.
                if (apk.exists()) apk.delete()
                part.renameTo(apk)
                val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", apk)
                runOnUiThread {
                    startActivity(
                        Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, "application/vnd.android.package-archive")
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    )
                }
            } catch (e: Exception) {
                runOnUiThread {
                    Toast.makeText(this, e.message ?: "Unable to download the update.", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Update dialogs: checking, found (install now / later), up to date, failed.
     *  A change of `promptKey` runs a silent check. */
    @Composable
    fun UpdatePrompt(promptKey: Int) {
        LaunchedEffect(promptKey) {
            if (promptKey > 0) checkForUpdate(false)
        }
        val dismiss = { update = null }
        when (val state = update) {
            UpdateState.Checking -> AlertDialog(
                onDismissRequest = dismiss,
                title = {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
                        Text("Checking for updates…")
                    }
                },
                text = { Text("Hold tight.") },
                confirmButton = { TextButton(onClick = dismiss) { Text("Cancel") } },
            )
            is UpdateState.Found -> AlertDialog(
                onDismissRequest = dismiss,
                title = { Text("Update available") },
                text = {
                    Text("Whodunit ${state.name} is ready. Install it now, or later:\n\n${state.url}")
                },
                confirmButton = {
                    TextButton(onClick = {
                        update = null
                        promptInstall(state.url)
                    }) { Text("Install now") }
                },
                dismissButton = { TextButton(onClick = dismiss) { Text("Later") } },
            )
            UpdateState.UpToDate -> AlertDialog(
                onDismissRequest = dismiss,
                title = { Text("You're up to date") },
                text = { Text("Whodunit ${BuildConfig.VERSION_NAME} is the latest version.") },
                confirmButton = { TextButton(onClick = dismiss) { Text("OK") } },
            )
            is UpdateState.Failed -> AlertDialog(
                onDismissRequest = dismiss,
                title = { Text("Update check failed") },
                text = { Text(state.message) },
                confirmButton = {
                    TextButton(onClick = { checkNow() }) { Text("Try again") }
                },
                dismissButton = { TextButton(onClick = dismiss) { Text("OK") } },
            )
            null -> {}
        }
    }
}
