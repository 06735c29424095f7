/*
 * Drives the reader WebView. Once a page loads, it builds a JSON settings object from stored
 * progress and calls the page's initReader function. It serves GET requests from two zip archives
 * held by the fragment: the book's OEBPS entries and the reader engine files. The fragment is held
 * weakly, so callbacks return early or fall back to default loading once it is gone. Storage reads
 * run on the IO dispatcher but block the callback thread through runBlocking.
 */
package app.reader

import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import app.billing.Logger2
import app.billing.show
import android.webkit.MimeTypeMap
import com.google.gson.Gson
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.regex.Pattern
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.runBlocking

class ReaderWebViewClient(activity: ReaderFragment) : WebViewClientCompat() {

    private val readerRef: WeakReference<ReaderFragment> = WeakReference(activity)
    private val mimeTypes: MimeTypeMap = MimeTypeMap.getSingleton()
    private val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    override fun onPageFinished(view: WebView, url: String) {
        val reader = readerRef.get() ?: return
        val book = reader.book ?: return

        // Positions are stored as integers in millionths: 250000 gives pos 0.25.
        val pos = reader.booksManager.getPageProgress(book.id) / 1000000.0

        val ads = reader.shouldShowAds()
        val initSettings = mutableMapOf<String, Any>()

        initSettings["ads"] = true
        if (ads) {
            initSettings["wsAds"] = true
        }

        val bookAdProgress = runBlocking(coroutineContext) { reader.readerProgressStorage.getInt("progress_${book.id}", 0) / 1000000.0 }

        initSettings["pos"] = pos

        // The saved page is sent only when the progress in readerProgressStorage equals the books
        // manager's progress, so a page number is not paired with a different position; page 0 is
        // left out.
        if (bookAdProgress == pos) {
            val page: Int = runBlocking(coroutineContext) { reader.readerProgressStorage.getInt("page_${book.id}", 0) }
            if (page > 0) {
                initSettings["page"] = page
            }
        }

        val jsonSettings = Gson().toJson(initSettings)

        // With pos 0.25 and page 3 this runs initReader with the book id and
        // {"ads":true,"pos":0.25,"page":3} inside the loaded page.
        val js = "javascript:(function() {initReader('${book.id}', $jsonSettings);})()"

        Logger2.logInfo(this, "Reader init command: $js")

        view.loadUrl(js)

        reader.wrapper?.loadingIndicatorHolder?.visibility = View.GONE
        reader.webView?.show()
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        val reader = readerRef.get() ?: return true
        reader.recreateWebView()
        // Returning true tells WebView the render crash was handled, so the app process is not
        // killed; this also holds when the fragment is already gone.
        return true
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val reader = readerRef.get() ?: return super.shouldInterceptRequest(view, request)

        if ("GET" == request.method) {
            val url = request.url.path
            if (url != null) {
                // Engine entries are looked up by the last path segment only, so directories in
                // the URL are ignored; book entries keep their path from OEBPS on.
                val path = url.substringAfterLast('/') ?: return super.shouldInterceptRequest(view, request)
                var zip = if (url.contains("OEBPS")) {
                    // Book content is served from the archive only when ads should not be shown;
                    // otherwise the request loads normally.
                    if (reader.shouldShowAds()) return super.shouldInterceptRequest(view, request)
                    reader.epubZip
                } else {
                    reader.engineZip
                }

                if (zip != null) {
                    val entry = zip.getEntry(if (zip === reader.epubZip) url.substring(url.indexOf("OEBPS")) else path)
                    // A request with no matching entry, or with no archive loaded, falls through
                    // to default loading.
                    if (entry != null) {
                        var stream: InputStream? = null
                        try {
                            stream = zip.getInputStream(entry)
                        } catch (e: IOException) {
                        }

                        // File extension of the requested entry, used to look up its MIME type
                        var fileName = path
                        val extension = if (fileName.isNotEmpty()) {
                            val queryIndex = fileName.lastIndexOf('?')
                            if (queryIndex > 0) {
                                fileName = fileName.substring(0, queryIndex)
                            }
                            val slashIndex = fileName.lastIndexOf('/')
                            if (slashIndex >= 0) {
                                fileName = fileName.substring(slashIndex + 1)
                            }
                            // Only names made of letters, digits and . _ - ( ) % yield an
                            // extension; for style.css it is css, while a name without a dot or
                            // with other characters gives an empty one and so text/plain.
                            if (fileName.isNotEmpty() && Pattern.matches("[a-zA-Z_0-9.\\-()%]+", fileName)) {
                                val dotIndex = fileName.lastIndexOf('.')
                                if (dotIndex >= 0) fileName.substring(dotIndex + 1) else ""
                            } else {
                                ""
                            }
                        } else {
                            ""
                        }

                        val mimeType = if (extension.isNotEmpty() && mimeTypes.hasExtension(extension)) {
                            mimeTypes.getMimeTypeFromExtension(extension)
                        } else {
                            "text/plain"
                        }
                        // Text types such as text/css get utf-8; others, like images, get no
                        // encoding and the stream is sent as raw bytes.
                        val encoding = if (mimeType?.contains("text") == true) "utf-8" else null
                        return WebResourceResponse(mimeType, encoding, stream)
                    }
                }
            }
        }
        return super.shouldInterceptRequest(view, request)
    }
}
