/*
 * Builds a plain-text diagnostics report and hands it, with the email fields and progress dialog,
 * to ShareFeedbackCoroutine on the main thread. invoke starts from the given prefix and adds the
 * public IP address when a web lookup returns one. It then adds the reader version and one row per
 * downloaded audiobook or ebook, giving its format, file facts and stored path. Every line is
 * appended to one StringBuilder, which is passed on as is rather than converted to a String.
 */
package app.feedback

import android.app.ProgressDialog
import app.reader.ReaderVersions
import app.utils.BookType
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.net.URL
import java.util.Scanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * The constructor arguments other than debugInfoPrefix and activity are not read here, only
 * forwarded to ShareFeedbackCoroutine.
 */
class DiagnosticsReportJob (
    private val debugInfoPrefix: String,
    private val activity: FeedbackActivity,
    private val emailAddress: String,
    private val emailMessage: String,
    private val emailPackagedBody: String,
    private val progressDialog: ProgressDialog
) {
    /**
     * The network read and the stored-path lookups block the caller's thread; only the final
     * hand-off moves to Dispatchers.Main.
     */
    suspend operator fun invoke() {
        val debugInfo = StringBuilder(debugInfoPrefix)
        // Any failure while looking up the public IP is ignored.
        runCatching {
            Scanner(FirebasePerfUrlConnection.openStream(URL("https://api.ipify.org")), "UTF-8")
                .useDelimiter("\\A").use { s ->
                    val ipData = s.next()
                    if (ipData.isNotEmpty()) {
                        debugInfo.append("IP: $ipData").append('\n')
                    }
                }
        }

        val (coreVersion, pluginVersion) = ReaderVersions.load(activity)
        // pluginVersion is listed first, so it wins when both versions are present; if both are
        // null, no version line is written.
        val readerVersions = listOfNotNull(pluginVersion, coreVersion)
        readerVersions.firstOrNull()?.let { debugInfo.append("Reader version: ${it.version}").append('\n') }

        // Audiobooks come before ebooks, each group in the order the data source returns it.
        val downloadedBooks = mutableListOf<Book>()
        downloadedBooks.addAll(activity.downloadedBooksDataSource.getBooks(BookType.AUDIOBOOKS))
        downloadedBooks.addAll(activity.downloadedBooksDataSource.getBooks(BookType.EBOOKS))

        if (downloadedBooks.isNotEmpty()) {
            debugInfo.append('\n').append('\n')
            // A missing preference leaves this null, and the line then reads "Custom downloads
            // folder: null".
            val customFolder = activity.prefUtils.get(stringPreferencesKey("downloads_folder")) as String?
            debugInfo.append("Custom downloads folder: $customFolder")
            debugInfo.append("\n")
            debugInfo.append("Downloaded books (id|title|format|file size|last modified|downloaded|expectedPath|storedPath):").append('\n')
            for (book in downloadedBooks) {
                // Books without a downloadable format get no row, so the table can be shorter than
                // downloadedBooks.
                val bookFormat = book.downloadableFormat ?: continue
                val file = book.getFile(
                    bookFormat,
                    activity,
                    activity.booksManager,
                    activity.prefUtils
                )
                val booksManager = activity.booksManager
                val id = book.id
                // runBlocking holds the current thread until the IO lookup finishes, so each book
                // waits for its own lookup in turn.
                val storedPath = runBlocking(booksManager.dispatchers.io) { booksManager.getStoredPath(id) }
                // The columns follow the header above; a missing format type prints as null.
                val title = StringBuilder()
                    .append(book.id)
                    .append(" | ")
                    .append(book.title)
                    .append(" | ")
                    .append(bookFormat.type?.value)
                    .append(" | ")
                    .append(file.length())
                    .append(" | ")
                    .append(file.lastModified())
                    .append(" | ")
                    .append(file.exists())
                    .append(" | ")
                    .append(file.absolutePath)
                    .append(" | ")
                    .append(storedPath)
                    .toString()
                debugInfo.append(title).append('\n')
            }
        }
        withContext(Dispatchers.Main) {
            // Receives the StringBuilder itself, not a String copy of the report.
            ShareFeedbackCoroutine(
                activity,
                emailAddress,
                emailMessage,
                emailPackagedBody,
                debugInfo,
                progressDialog
            )
        }
    }
}
