/*
 * Two reader extensions: one loads promo subscriptions for the open book, waits three seconds,
 * then runs a follow-up on the main thread. The other fetches a manifest and, when its version
 * beats the engine's, downloads the named bundle into remote.zip under noBackupFilesDir. Any
 * missing field or absent context ends the call quietly, and runCatching absorbs download errors.
 */
package app.reader

import android.net.Uri
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import version.AppVersion

internal suspend fun ReaderFragment.runPromoSetup() {
    val book = book ?: return
    promoManager.loadPromoSubscriptions(book.id)
    delay(3000L)
    withContext(Dispatchers.Main) { ReaderEndedLambda(0, this@runPromoSetup).invoke(this) }
}

internal suspend fun ReaderFragment.fetchReaderManifest() {
    val manifestResult = apiInterface.getReaderManifest()
    manifestResult.onSuccess {
        val version = (AppVersion(it.version ?: return))
        // Continues only when the manifest version is strictly greater than engineVersion, so
        // equal versions are skipped.
        if (version.compareTo(engineVersion ?: return) <= 0) return
        val bundle = (it.bundle ?: return)
        // The bundle is fetched from the same folder as version.json
        val url = Uri.parse(app.misc.ApiConfig.rewrite("https://cdn.reader.example/reader-bundle/version.json"))
        // Swaps the last path segment for the bundle name, so reader-bundle/version.json becomes
        // reader-bundle/<bundle>.
        val uriBuilder = url.buildUpon().path(
            ArrayList(url.pathSegments).also { it.remove(url.lastPathSegment); it.add(bundle) }.joinToString("/")
        )
        runCatching {
            (FirebasePerfUrlConnection.instrument(URL(uriBuilder.toString()).openConnection()) as URLConnection)
                .inputStream.buffered().use { inputStream ->
                FileOutputStream(
                    File(
                        context?.noBackupFilesDir ?: return,
                        "remote.zip"
                    )
                ).use {
                    inputStream.copyTo(it)
                }
            }
        }
    }
}
