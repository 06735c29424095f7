/*
 * Shows one book in a WebView that runs a reader engine shipped as a zip archive, and answers that
 * engine's requests. In onCreateView the book archive is opened as an encrypted ZipFile when there
 * is a subscription or purchase. updateEngine then picks the newest engine among the bundled
 * asset, a downloaded copy and the installed copy, and ads views are set up before startBook
 * creates the WebView. ReaderWebViewClient serves engine and book files straight from the two
 * archives and sends initReader with the saved position. ReaderJsBridge handles each RPC message
 * (cache, images, content, progress, bookmarks, tokens, ad pages) and replies through
 * respondToReader on the main thread. In ads mode, page turns feed reading statistics and use up
 * free ad time; onDestroy closes the archives, caches and statistics session.
 */
package com.zenvivex.mirelia.ui.reader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.webkit.WebViewClientCompat
import channels.ZipChannelFactory
import cipher.CipherConfig
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ReaderFragmentBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.ads.AmazonAdsView
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.EpubTokenResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.infrastructure.mybooks.RemoteBooksDataSource
import com.zenvivex.mirelia.infrastructure.reader.BrokenEpubException
import com.zenvivex.mirelia.infrastructure.reader.ReaderAssets
import com.zenvivex.mirelia.infrastructure.storage.BookmarksManager
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.storage.ReaderProgressStorage
import com.zenvivex.mirelia.infrastructure.utils.AddFreeTimeButtonCounterHelper
import com.zenvivex.mirelia.infrastructure.utils.CommonUtils
import com.zenvivex.mirelia.infrastructure.utils.ConfigHelper
import com.zenvivex.mirelia.infrastructure.utils.FirebaseHelper
import com.zenvivex.mirelia.infrastructure.utils.Logger
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.PromoManager
import com.zenvivex.mirelia.infrastructure.utils.PurchaseDialogsHelper
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.dialogs.PurchaseDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.huawei.agconnect.crash.AGConnectCrash
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import dagger.hilt.android.AndroidEntryPoint
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Named
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import network.NetworkHelper
import org.apache.commons.compress.archivers.zip.ZipFile
import org.json.JSONObject
import stats.StatsManager
import stats.StatsType
import timing.Clock
import versioning.ReaderVersionInfo
import zipchannel.RandomAccessFileSource
import zipchannel.ZipChannel

@AndroidEntryPoint
class ReaderFragment : Hilt_ReaderFragment(), AmazonAdsView.AmazonAdsDelegate {
  companion object {
    val tag: String = ReaderFragment::class.java.simpleName

    /**
     * The book is set directly on the instance, not put in arguments. onSaveInstanceState writes
     * it to the bundle as JSON so that onCreate can rebuild it after the fragment is recreated.
     */
    fun newInstance(book: Book) = ReaderFragment().apply {
      this.book = book
    }

    /**
     * The same name is used for the asset bundled in the app and for the active engine copy in
     * noBackupFilesDir. remoteReaderFileName is a downloaded candidate that is only installed by
     * updateEngine the next time the reader opens.
     */
    const val readerFileName = "reader.zip"
    const val remoteReaderFileName = "remote.zip"
    private const val BOOK = "book"
    /**
     * checkRemoteReaderUpdates fetches the manifest through the API and uses this path only to
     * build the download address. It swaps the last path segment for the manifest's fileName and
     * keeps the host and earlier segments.
     */
    const val readerManifestPath = "https://cdn.app.example/reader-bundle/version.json"

    /**
     * The JS global under which ReaderJsBridge is exposed, and the prefixes of per-book storage
     * keys such as "page_42" and "progress_42".
     */
    private const val readerJsInterfaceName = "android"
    private const val pageKey = "page"
    private const val progressKey = "progress"

    /**
     * startBook counts every call, including the first. A value of 3 therefore allows one initial
     * start plus two restarts after renderer crashes; a fourth call exits the reader.
     */
    private const val maxRetryCount = 3

    /**
     * Returns (installed version, bundled asset version). If the installed engine file does not
     * exist, both are null and the asset is never read. Each version is the "version" field of the
     * archive's version.json entry. Any failure (missing entry, bad JSON, I/O error) becomes null
     * through runCatching, so callers must handle null on either side.
     */
    fun readEngineVersions(context: Context): Pair<ReaderVersionInfo?, ReaderVersionInfo?> {
      val localEngineFile = File(context.noBackupFilesDir, readerFileName)
      if (!localEngineFile.exists()) {
        return null to null
      }
      val localEngineVersion: String? = runCatching {
        val channel = ZipChannelFactory.open(localEngineFile).get()
        val versionJson = channel.use {
          val file = ZipFile(channel)
          file.use {
            val entry = file.getEntry("version.json")
            ZipFileUtils.readEntry(file, entry)
          }
        }

        versionJson?.let { JSONObject(String(it, Charsets.UTF_8)) }
          ?.getString("version")
      }.getOrNull()

      val assetsEngineVersion = runCatching {
        // Assets cannot be opened as a File, so the bundled zip is copied to a temporary file in
        // the default temp directory to get a channel. The finally block deletes the copy even
        // when parsing throws.
        val tempFile = File.createTempFile("reader", null, null)

        try {
          tempFile.outputStream().use { fileOut ->
            context.assets.open(readerFileName).use {
              it.copyTo(out = fileOut)
            }
          }

          val channel = ZipChannelFactory.open(tempFile).get()
          val versionJson = channel.use {
            val file = ZipFile(channel)
            file.use {
              val entry = file.getEntry("version.json")
              ZipFileUtils.readEntry(file, entry)
            }
          }

          versionJson?.let { JSONObject(String(it, Charsets.UTF_8)) }
            ?.getString("version")
        } finally {
          tempFile.delete()
        }
      }.getOrNull()

      // Wraps each non-null string in ReaderVersionInfo; callers compare these with compareWith.
      return localEngineVersion?.let { ReaderVersionInfo(it) } to assetsEngineVersion?.let {
        ReaderVersionInfo(
          it
        )
      }
    }
  }

  /**
   * Holds the fragment through a WeakReference so the WebView's client does not keep a destroyed
   * fragment alive. Every callback falls back to default behaviour, or returns early, when the
   * fragment is gone.
   */
  private class ReaderWebViewClient(activity: ReaderFragment) : WebViewClientCompat() {
    private val fragmentRef = WeakReference(activity)
    private val readerAssets = ReaderAssets.getInstance()
    /**
     * SupervisorJob keeps a failed storage read from cancelling later runBlocking calls that share
     * this context.
     */
    private val backgroundContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    /**
     * Builds the initReader payload. pos comes from booksManager, which saveProgress stores in
     * millionths, so 437500 becomes 0.4375. The saved page is added only when
     * readerProgressStorage holds the same progress value and the page is above 0. If the two
     * stores disagree, only pos is sent and the engine finds the page itself.
     */
    override fun onPageFinished(view: WebView, url: String) {
      val fragment = fragmentRef.get() ?: return
      val book = fragment.book ?: return
      val timestamp = fragment.booksManager.getSavedPosition(book.id) / 1E6
      val ads = fragment.isAdsBased

      val initPayload = buildMap<String, Any> {
        // "ads" is always true; "wsAds" is added only in ads mode.
        put("ads", true)
        if (ads) {
          put("wsAds", true)
        }
        // runBlocking blocks the thread that delivers this callback until the IO read returns.
        val keyProgress = runBlocking(backgroundContext) {
          fragment.readerProgressStorage.getValue("${progressKey}_${book.id}") / 1E6
        }
        put("pos", timestamp)
        if (keyProgress == timestamp) {
          val keyPage = runBlocking(backgroundContext) {
            fragment.readerProgressStorage.getValue("${pageKey}_${book.id}")
          }
          if (keyPage > 0) {
            put("page", keyPage)
          }
        }
      }

      // Example result: javascript:(function() {initReader('42',
      // {"ads":true,"pos":0.4375,"page":7});})(). The book id is passed as a quoted string, and
      // the payload is serialized with a default Gson.
      val jsCommand = "javascript:(function() " + "{initReader('" + book.id + "', " +
          Gson().toJson(initPayload) + ");})()"

      Logger.log(this, "Reader init command: $jsCommand")

      view.loadUrl(jsCommand)
      // The WebView was added hidden in setupWebView; it becomes visible only after the init
      // command has been issued.
      fragment.hideLoadingIndicator()
    }

    /**
     * Returning true tells the WebView the crash was handled, so the app process is not killed.
     * startBook builds a fresh WebView, subject to maxRetryCount. True is returned even when the
     * fragment is already gone.
     */
    override fun onRenderProcessGone(
      view: WebView,
      detail: RenderProcessGoneDetail
    ): Boolean {
      val fragment = fragmentRef.get() ?: return true
      fragment.startBook()
      return true
    }

    /**
     * Only GET requests are served locally. Paths containing "OEBPS" come from the book archive,
     * and only outside ads mode; in ads mode they go to the default loader. All other paths come
     * from the engine archive. A missing archive or entry also falls back to default loading.
     */
    override fun shouldInterceptRequest(
      view: WebView,
      request: WebResourceRequest
    ): WebResourceResponse? {
      val fragment = fragmentRef.get() ?: return super.shouldInterceptRequest(view, request)
      if (request.method != "GET") {
        return super.shouldInterceptRequest(view, request)
      }
      // Leading slashes are removed so the path matches zip entry names, e.g. "/OEBPS/ch1.xhtml"
      // becomes "OEBPS/ch1.xhtml".
      val fileName = request.url.path?.trimStart('/')
        ?: return super.shouldInterceptRequest(view, request)

      val zipFile = if (fileName.contains("OEBPS")) {
        if (!fragment.isAdsBased) {
          fragment.bookZipFile
        } else {
          return super.shouldInterceptRequest(view, request)
        }
      } else {
        fragment.readerEngineZipFile
      } ?: return super.shouldInterceptRequest(view, request)

      val entry = zipFile.getEntry(fileName) ?: return super.shouldInterceptRequest(
        view,
        request
      )
      // The entry stream is handed to WebResourceResponse, which reads it after this method
      // returns.
      val entryStream = ZipFileUtils.openEntry(zipFile, entry)

      // The MIME type comes from the ReaderAssets extension table, with "text/plain" for unknown
      // extensions. A utf-8 encoding is set only when the type contains "text" (text/html,
      // text/css). Types such as application/javascript or images get a null encoding.
      val extension = ReaderAssets.extensionOf(fileName)
      val mimeType = if (readerAssets.hasMimeType(extension)) {
        readerAssets.getMimeType(extension)
      } else {
        "text/plain"
      }
      val encoding = if (mimeType?.contains("text") == true) "utf-8" else null
      return WebResourceResponse(mimeType, encoding, entryStream)
    }
  }

  /**
   * Page JavaScript calls rpcRequest through the interface registered as "android"; such calls run
   * on a WebView background thread, not the main thread. That is why the fragment methods it uses
   * either block on IO or post to mainHandler. A request has name, seq and payload. Each reply
   * repeats seq and name so the engine can match it, and any handler that returns null produces an
   * ok:false reply.
   */
  private class ReaderJsBridge(
    activity: ReaderFragment,
    private val trackingUtils: TrackingUtils
  ) {
    private val fragmentRef = WeakReference(activity)

    @JavascriptInterface
    fun rpcRequest(value: String) {
      val fragment = fragmentRef.get() ?: return
      val book = fragment.book ?: return

      // A request without name or seq is dropped and gets no reply at all.
      val request = fragment.gson.fromJson(value, JsonObject::class.java)
      val action = request["name"]?.asString ?: return
      val seq = request["seq"]?.asInt ?: return // skip if `seq` doesn't exist

      // "close" is handled before the payload is read, and it sends no reply.
      if (action == "close") {
        fragment.close()
        return
      }

      val payload = request["payload"]?.asJsonObject
      val payloadBook = payload?.get("book")?.asString
      // Chooses the cache for get_cache and set_cache. When the payload's book matches the open
      // book (e.g. "42" for id 42), the per-book cache in the book directory is used; otherwise
      // the global cache in the app cache dir is used.
      val sameBook = payloadBook == book.id.toString()

      Logger.log(this, "Command: $action")

      val response: Map<String, Any?>? = when (action) {
        "get_cache" -> {
          // A missing key or missing entry is sent as JsonNull, so the reply carries "value": null
          // rather than omitting it.
          val key = payload?.get("key")?.asString
          val cached = key?.let { fragment.getValue(it, sameBook) }
          mapOf(
            "seq" to seq,
            "name" to action,
            "ok" to true,
            "payload" to mapOf("value" to (cached ?: JsonNull.INSTANCE))
          )
        }

        "set_cache" -> {
          // The value is read as a string and may be null. ok is true only when a key was given
          // and the cache's put returned true.
          val key = payload?.get("key")?.asString
          val cacheValue = payload?.get("value")?.asString
          val ok = key?.let { fragment.putValue(it, cacheValue, sameBook) } == true
          mapOf(
            "seq" to seq,
            "name" to action,
            "ok" to ok
          )
        }

        "ads_view" -> {
          // Sent per displayed page. Reading time is recorded only when page, pageHeight and
          // fontSize are all present; the allow decision is made even without them.
          val page = payload?.get("page")?.asInt
          val pageHeight = payload?.get("pageHeight")?.asFloat
          val fontSize = payload?.get("fontSize")?.asFloat
          if (page != null && pageHeight != null && fontSize != null) {
            fragment.pageRead(page, fontSize, pageHeight)
          }

          // Paging is allowed with a subscription, a purchased book, or free ad time left above 0.
          // When it is refused, showWatchAdsOverlayDialog may prompt a rewarded ad, and the reply
          // carries allow:false.
          val canRead = fragment.user.hasSubscription() || book.isPurchased() ||
              fragment.allowNextPageInAdsMode()
          if (!canRead) {
            fragment.showWatchAdsOverlayDialog()
          }

          mapOf(
            "seq" to seq,
            "name" to action,
            "ok" to true,
            "payload" to mapOf("allow" to canRead)
          )
        }

        "images" -> {
          // Each path is answered with [width, height], found by fully decoding the image from the
          // book archive, or with null. Outside subscription or purchase no book archive is
          // opened, so every image is answered with null. use closes each entry stream whether
          // decoding succeeds or not.
          val imagesReq = payload?.get("images")?.asJsonArray
          val imageSizes = mutableMapOf<String, Any?>()
          imagesReq?.forEach { imageElement ->
            val imagePath = imageElement.asString
            var isImageSet = false
            val imageStream = fragment.bookZipFile?.let { zipFile ->
              zipFile.getEntry(imagePath)?.let { imageEntry ->
                ZipFileUtils.openEntry(zipFile, imageEntry)
              }
            }
            if (imageStream != null) {
              isImageSet = imageStream.use { imageStreamUse ->
                val bitmap = runCatching {
                  BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                  }
                    .let { options -> BitmapFactory.decodeStream(imageStreamUse, null, options) }
                }.getOrNull()
                if (bitmap != null) {
                  imageSizes[imagePath] = listOf(bitmap.width, bitmap.height)
                  true
                } else {
                  false
                }
              }
            }
            if (!isImageSet) {
              imageSizes[imagePath] = JsonNull.INSTANCE
            }
          }
          mapOf(
            "seq" to seq,
            "name" to action,
            "ok" to true,
            "payload" to mapOf("images" to imageSizes)
          )
        }

        "get" -> {
          // Returns an archive entry as UTF-8 text, with error "not_found" when the archive, the
          // uri or the entry is missing.
          val zipFile = fragment.bookZipFile
          val uri = payload?.get("uri")?.asString
          val entry = uri?.let { zipFile?.getEntry(it) }
          val content = zipFile?.let { zip ->
            entry?.let { ZipFileUtils.readEntry(zip, it) }
          }

          val text = content?.toString(Charsets.UTF_8)
          if (text != null) {
            mapOf(
              "seq" to seq,
              "name" to action,
              "ok" to true,
              "payload" to mapOf("content" to text)
            )
          } else {
            mapOf(
              "seq" to seq,
              "name" to action,
              "ok" to false,
              "error" to "not_found"
            )
          }
        }

        "progress" -> {
          // A JSON null or non-numeric progress becomes null. The handler then returns null, so
          // nothing is saved and the reply is ok:false.
          val progress = payload?.get("progress")
            ?.let {
              if (it.isJsonNull) {
                null
              } else {
                try {
                  it.asDouble
                } catch (e: UnsupportedOperationException) {
                  null
                }
              }
            }
          val page = payload?.get(pageKey)?.asInt
          val totalPages = payload?.get("totalPages")?.asInt

          if (progress != null && page != null && totalPages != null) {
            fragment.saveProgress(progress, page)
            // Finished means page/totalPages is exactly 1.0, e.g. 120/120. With totalPages 0 the
            // result is Infinity or NaN, so the book is never marked finished.
            if (page.toDouble() / totalPages == 1.0) { // last page
              fragment.bookFinished()
              trackingUtils.trackBookFinished(book.id, ProductType.EBOOKS)
            }
            mapOf(
              "seq" to seq,
              "name" to action,
              "ok" to true
            )
          } else {
            null
          }
        }

        "set_bookmarks" -> {
          // Stored bookmarks are replaced only when at least one was parsed; an empty array leaves
          // them untouched. The reply is ok:true whether or not anything was replaced.
          val bookmarks = payload?.get("bookmarks")?.asJsonArray
          bookmarks?.let {
            val bookmarksList = arrayListOf<Bookmark>()
            bookmarks.forEach {
              val bookmarkJson = it as JsonObject
              bookmarksList.add(
                Bookmark.Builder()
                  .id(bookmarkJson["id"]?.asLong)
                  .name(bookmarkJson["name"]?.asString)
                  .progress(bookmarkJson["progress"].asDouble)
                  .data(bookmarkJson["data"]?.asString)
                  .build()
              )
            }
            if (bookmarksList.isNotEmpty()) {
              fragment.replaceBookmarks(bookmarksList)
            }
          }

          mapOf(
            "seq" to seq,
            "name" to action,
            "ok" to true
          )
        }

        "get_bookmarks" -> {
          // Blocks the bridge thread while bookmarks are read; a null list is sent as an empty
          // array.
          val bookmarks = fragment.getBookmarks()
          val preparedBookmarks = bookmarks?.map { it.toPayload() } ?: emptyList()
          mapOf(
            "seq" to seq,
            "name" to action,
            "ok" to true,
            "payload" to mapOf("bookmarks" to preparedBookmarks)
          )
        }

        "ws_token" -> {
          // The id is read from the payload, not from the open book. getWsToken blocks on the
          // network, and a reply is sent only with a non-null token and expireSec above 0;
          // otherwise the default ok:false reply is used.
          val bookId = payload?.get("book")?.asInt
          val wsToken =
            bookId?.let { fragment.getWsToken(it) }

          if (wsToken?.token != null && wsToken.expireSec > 0) {
            mapOf(
              "seq" to seq,
              "name" to action,
              "ok" to true,
              "payload" to mapOf(
                "token" to wsToken.token,
                "expire_sec" to wsToken.expireSec
              )
            )
          } else {
            null
          }
        }

        else -> {
          null
        }
      }
      Logger.log(this, "Command response: $response")

      // Unhandled actions and handlers that returned null get a default failure reply carrying the
      // same seq and name.
      fragment.respondToReader(
        response ?: mapOf(
          "seq" to seq,
          "name" to action,
          "ok" to false
        )
      )
    }
  }

  /**
   * Cleared in onDestroy rather than onDestroyView, so callers use it null-safely.
   */
  internal var binding: ReaderFragmentBinding? = null

  @Inject
  lateinit var remoteBooksDataSource: RemoteBooksDataSource

  @Inject
  lateinit var user: User

  @Inject
  lateinit var booksManager: BooksManager

  @Inject
  lateinit var bookmarksManager: BookmarksManager

  @Inject
  lateinit var clock: Clock

  @Inject
  lateinit var addFreeTimeButtonCounterHelper: AddFreeTimeButtonCounterHelper

  @Inject
  lateinit var adsManager: AdsManager

  @Inject
  lateinit var adsProvidersManager: AdsProvidersManager

  @Inject
  lateinit var promoManager: PromoManager

  @Inject
  lateinit var purchaseDialogsHelper: PurchaseDialogsHelper

  @Inject
  lateinit var apiInterface: ApiInterface

  @Inject
  lateinit var networkHelper: NetworkHelper

  @Inject
  @Named
  lateinit var readerProgressStorage: ReaderProgressStorage

  @Inject
  lateinit var trackingUtils: TrackingUtils

  @Inject
  lateinit var firebaseHelper: FirebaseHelper

  @Inject
  lateinit var currentBookHelper: CurrentBookHelper

  @Inject
  lateinit var prefUtils: PrefUtils

  @Inject
  lateinit var configHelper: ConfigHelper

  /**
   * Snapshot of the subscription state taken in onCreateView. isAdsBased and pageRead compare
   * against it, so a subscription bought while reading does not change the mode; for unpurchased
   * books it closes the reader instead.
   */
  private var justHadSubscription = false
  private var book: Book? = null
  internal var webView: WebView? = null
  private var statsManager: StatsManager? = null

  /**
   * Book archive handles. They are opened only with a subscription or purchase, read from WebView
   * and bridge threads, and closed in onDestroy.
   */
  private var bookZipChannel: ZipChannel? = null
  private var bookZipFile: ZipFile? = null

  /**
   * Engine archive handles, opened on the file chosen by updateEngine and closed in onDestroy.
   */
  private var readerEngineZipChannel: ZipChannel? = null
  private var readerEngineZipFile: ZipFile? = null

  /**
   * Version of the engine now installed in noBackupFilesDir, set by updateEngine. When it is null,
   * checkRemoteReaderUpdates skips the download.
   */
  private var currentReaderVersion: ReaderVersionInfo? = null

  private var readerEngineFile: File? = null

  /**
   * The page last reported by ads_view and the time it was first shown, used by pageRead to
   * measure time spent on a page.
   */
  private var previousPage: Int = 0
  private var previousPageTimestamp: Long = 0

  /**
   * Time in milliseconds the user is expected to spend on the current page
   */
  private var suggestedTime: Long = 0

  /**
   * Reading speed used to estimate the time needed for a page
   */
  private var readingSpeed = 13.5

  // localCache is stored in the book dir
  private var localCache: ReaderCache? = null

  /**
   * The same file name is used for both caches; only their directories differ.
   */
  private val cacheFileName = "cache.json"

  // globalCache is stored in the app cache dir
  private var globalCache: ReaderCache? = null
  /**
   * The handler and pending runnable that hide the free-time bubble 10 seconds after it appears.
   * Keeping the runnable lets closeFreeTimeBubble cancel it.
   */
  private var bubbleAnimationHandler: Handler? = null
  private var closeBubbleRunnable: Runnable? = null

  /**
   * Shares the fragment lock with showAdsTimer and pageRead.
   */
  @Synchronized
  internal fun closeFreeTimeBubble() {
    // While the first-time bubble is showing, other callers cannot close it. The bubble's own
    // click listener clears showingBubble before calling this method.
    if (showingBubble) {
      return
    }
    binding?.freeTimeBubble?.freeTimeBubbleContainer?.let { freeTimeBubble ->
      if (freeTimeBubble.visibility != View.VISIBLE) {
        return
      }
      // animate
      freeTimeBubble
        .animate()
        .alpha(0f)
        .scaleX(0.4f)
        .scaleY(0.4f)
        .setDuration(400)
        .setListener(HideLayoutOnAnimationEnd(freeTimeBubble))
      // Cancels the pending automatic close so it cannot run again after a manual close.
      closeBubbleRunnable?.let { bubbleAnimationHandler?.removeCallbacks(it) }
      closeBubbleRunnable = null
    }
  }

  /**
   * Set by showAdsTimer when the one-time bubble appears, and cleared by the bubble's click
   * listener.
   */
  var showingBubble = false

  // errorCode is a string resource; no message is shown when it is null
  internal fun exitReader(errorCode: Int?) {
    // Returns without popping when there is no context. Otherwise it shows "failed to open:
    // <reason>." and pops this fragment from the parent back stack.
    val activity = context ?: return
    if (errorCode != null) {
      Toast.makeText(
        activity,
        getString(R.string.reader_failed_to_open) + ": " + getString(errorCode) + ".",
        Toast.LENGTH_SHORT
      ).show()
    }
    parentFragmentManager.popBackStack()
  }

  /**
   * Called from the bridge thread and blocks it until the token request finishes. Returns null
   * without a request when offline.
   */
  private fun getWsToken(book: Int): EpubTokenResponse? {
    if (!networkHelper.isConnected(true)) {
      return null
    }
    return runBlocking(Dispatchers.IO) {
      apiInterface.getEpubToken(book).getOrNull()
    }
  }

  /**
   * Downloads a newer engine into remote.zip in the background, only when the manifest's version
   * is greater than currentReaderVersion. The file is not used in this session; updateEngine
   * installs it the next time the reader opens. Download failures are swallowed by runCatching.
   */
  private fun checkRemoteReaderUpdates() {
    if (!networkHelper.isConnected(false)) {
      return
    }

    lifecycleScope.launch(Dispatchers.IO) {
      val remoteReader = apiInterface.getReaderManifest().getOrNull() ?: return@launch
      val version = remoteReader.version ?: return@launch
      val remoteVersion = ReaderVersionInfo(version)

      val currentVersion = currentReaderVersion ?: return@launch

      if (remoteVersion.compareWith(currentVersion) > 0) {
        val fileName = remoteReader.fileName ?: return@launch
        val parsedUri = Uri.parse(readerManifestPath)
        // Example: segments [reader-bundle, version.json] become [reader-bundle, <fileName>],
        // joined into the new path with the same host.
        val pathSegments = parsedUri.pathSegments.toMutableList()
        val manifestFile = pathSegments.last()
        pathSegments -= manifestFile
        pathSegments += fileName

        val pathStr = pathSegments.joinToString("/")

        val uriWithoutManifest = parsedUri.buildUpon().path(pathStr)

        runCatching {
          val inputStream = URL(uriWithoutManifest.toString()).openConnection().getInputStream()

          val bufferedInputStream = BufferedInputStream(inputStream)

          bufferedInputStream.use {
            // Without a context (fragment detached) nothing is written, and the stream is just
            // closed.
            val localRemoteFile = context?.noBackupFilesDir?.let { File(it, remoteReaderFileName) }
            if (localRemoteFile != null) {
              val fos = FileOutputStream(localRemoteFile)

              fos.use { fosStream ->
                bufferedInputStream.copyTo(fosStream)
              }
            }
          }
        }
      }
    }
  }

  /**
   * Undoes hideSystemUI when the view is destroyed. It returns early when no WebView exists.
   */
  private fun showSystemUI() {
    val window = activity?.window ?: return
    val binding = webView ?: return

    WindowCompat.setDecorFitsSystemWindows(window, true)
    WindowInsetsControllerCompat(window, binding).show(WindowInsetsCompat.Type.systemBars())

    (activity as? AppCompatActivity)?.supportActionBar?.show()
  }

  /**
   * Hides the status and navigation bars and the action bar for reading. A swipe shows the bars
   * only for a moment.
   */
  private fun hideSystemUI() {
    val window = activity?.window ?: return
    val binding = binding?.root ?: return

    WindowCompat.setDecorFitsSystemWindows(window, true)
    val windowInsetsController = WindowInsetsControllerCompat(window, binding)
    windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    windowInsetsController.systemBarsBehavior =
      WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

    (activity as? AppCompatActivity)?.supportActionBar?.hide()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The book comes from newInstance or, after recreation, from the JSON saved in
    // onSaveInstanceState. With neither, onCreate throws.
    val bookToOpen = this.book ?: savedInstanceState?.let { it.getString(BOOK)?.let { jsonBook -> Book.fromJson(jsonBook) } }
    this.book = bookToOpen ?: throw RuntimeException("Book is missing")
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Order matters: caches and archives must exist before startBook, because the WebView client
    // and bridge read them right away.
    binding = ReaderFragmentBinding.inflate(layoutInflater)

    justHadSubscription = user.hasSubscription()

    // Base speed is 13.5 on phones and 9.8 on tablets, then doubled to 27.0 or 19.6. It is reset
    // each time the view is created so the doubling is not repeated.
    readingSpeed = 13.5
    if (resources.getBoolean(R.bool.is_tablet)) {
      readingSpeed = 9.8
    }
    readingSpeed *= 2.0

    val book = this.book
    val context = context ?: return null
    if (book == null) {
      exitReader(R.string.reader_error_book_missing)
      return null
    }

    // The book directory holds the per-book cache file and must exist before ReaderCache is built.
    val tempDir = book.getBookDir(context)
    if (!tempDir.exists()) {
      if (!tempDir.mkdirs()) {
        exitReader(R.string.reader_failed_create_temp_dir)
        return null
      }
    }

    val localCacheFile = File(tempDir, cacheFileName)

    localCache = ReaderCache(localCacheFile, gson, mainHandler)

    val cacheDir = context.cacheDir
    val globalCacheFile = File(cacheDir, cacheFileName)
    globalCache = ReaderCache(globalCacheFile, gson, mainHandler)

    // The encrypted book archive is opened only with a subscription or a purchase. Otherwise
    // bookZipFile stays null and book files load through the default WebView path.
    if (user.hasSubscription() || book.isPurchased()) {
      val downloadedFormat = book.getDownloadedFormat(context, booksManager, prefUtils)
      if (downloadedFormat == null) {
        AGConnectCrash.getInstance().recordException(RuntimeException("read: downloadedFormat cannot be null"))
        exitReader(R.string.reader_failed_to_open_archive)
        return null
      }
      val bookFile = book.getBookFile(downloadedFormat, context, booksManager, prefUtils)
      // The RandomAccessFile is closed when use ends; afterwards only audioStream's length is
      // used, in the cipher parameters. Any exception here is reported as BrokenEpubException and
      // exits the reader.
      val audioStream = try {
        RandomAccessFile(bookFile, "r").use {
          CommonUtils.createAudioStream(RandomAccessFileSource(it), book, user, prefUtils)
        }
      } catch (e: Exception) {
        AGConnectCrash.getInstance().recordException(BrokenEpubException())
        exitReader(R.string.reader_failed_to_open_archive)
        return null
      }
      // The per-book key and that length form the CipherConfig parameters for opening the archive.
      val key = CommonUtils.getBookKey(book.id, prefUtils, user)
      val cipherConfigParams = CipherConfig.Params(key, audioStream.length)
      bookZipChannel = ZipChannelFactory.openEncrypted(bookFile, cipherConfigParams, 100).get()
      try {
        bookZipFile = ZipFile(bookZipChannel)
      } catch (e: IOException) {
        exitReader(R.string.reader_failed_to_open_archive)
        return null
      }
    }

    // updateEngine copies engine files. An IOException means the engine could not be installed, so
    // the reader exits.
    try {
      updateEngine()
    } catch (e: IOException) {
      exitReader(R.string.reader_failed_to_unpack_engine)
      return null
    }

    // updateEngine always sets readerEngineFile when it has a context, and the context was checked
    // above, so the non-null assertion holds on this path.
    val engineFile = readerEngineFile

    val engineChannel = ZipChannelFactory.open(engineFile!!).get()
    readerEngineZipChannel = engineChannel

    try {
      readerEngineZipFile = ZipFile(engineChannel)
    } catch (e: IOException) {
      exitReader(R.string.reader_failed_to_unpack_engine)
      return null
    }

    // Tapping the bubble clears showingBubble first so closeFreeTimeBubble is not blocked.
    this.binding?.run {
      freeTimeBubble.freeTimeBubbleContainer
        .setOnClickListener {
          showingBubble = false
          closeFreeTimeBubble()
        }

      // The add-time button saves the counter helper's current state, then starts the free-minutes
      // flow.
      adsTimerLayout.addTimeButton.setOnClickListener {
        val buttonCounterState = addFreeTimeButtonCounterHelper.counterState
        addFreeTimeButtonCounterHelper.saveCounterState(buttonCounterState)
        onFreeMinutesClick()
      }
    }

    // In ads mode, a banner height saved earlier is applied before any ad loads, but only if the
    // ad provider has not changed since it was saved. didLayoutBanner records that this height is
    // already in place. The current provider is saved afterwards for the next comparison.
    if (isAdsBased) {
      // Restore banner height
      val bannerHeight = prefUtils.bannerHeight
      if (bannerHeight > 0 && adsProvidersManager.getCurrentProvider() == prefUtils.getSavedProvider()) {
        binding?.adContainer?.run {
          val params = layoutParams as ConstraintLayout.LayoutParams
          params.height = bannerHeight
          didLayoutBanner.set(true)
          layoutParams = params
        }
      }
      setupBanner()
      setupAmazonWebView()
      prefUtils.setSavedProvider(adsProvidersManager.getCurrentProvider())
    }

    // checkRemoteReaderUpdates must run after updateEngine, because it compares against the
    // currentReaderVersion set there.
    startBook()
    checkRemoteReaderUpdates()

    return binding?.root
  }

  /**
   * Called from onCreateView and after a renderer crash. The old WebView is detached, and
   * JavaScript and the bridge are turned off on it before it is dropped, so a dying page cannot
   * call into the fragment. Then a new WebView is set up and the book is opened again.
   */
  private fun startBook() {
    if (retryCount >= maxRetryCount) {
      exitReader(R.string.reader_failed_to_start_renderer_process)
      return
    }
    retryCount++

    // recreate the webView
    webView?.run {
      // step 1. detach. try-catch to avoid crashes due to WebView internals
      runCatching { (this.parent as ViewGroup).removeView(this) }

      // step 2. turn off javascript (don't count on destroy())
      runCatching { settings.javaScriptEnabled = false }

      // step 3. remove JavascriptInterface
      runCatching { removeJavascriptInterface(readerJsInterfaceName) }
    }

    webView = null

    setupWebView()
    openBook()
  }

  /**
   * Not reset after a successful start, so the limit covers the fragment's whole life.
   */
  private var retryCount = 0

  /**
   * Picks the newest engine and installs it as reader.zip. Example: assets 2.1, remote 2.3,
   * installed 2.0 means remote wins and is copied over the installed file. An installed 2.4 is
   * kept as is. When assets are newest, or no version could be read, the bundled zip is copied.
   */
  private fun updateEngine() {
    val context = context ?: return

    val localEngineFile = File(context.noBackupFilesDir, readerFileName)
    val remoteEngineFile = File(context.noBackupFilesDir, remoteReaderFileName)

    val versions = readEngineVersions(context)
    val localVersion = versions.first
    val assetsVersion = versions.second

    // Starts as the installed version and is replaced only if one of the copies below happens.
    currentReaderVersion = localVersion

    // The downloaded file's version is read the same way readEngineVersions reads the others; an
    // unreadable archive gives null.
    val remoteVersion: ReaderVersionInfo? = if (remoteEngineFile.exists()) {
      val version: String? = runCatching {
        val channel = ZipChannelFactory.open(remoteEngineFile).get()
        val versionJson = channel.use {
          val file = ZipFile(channel)
          file.use {
            val entry = file.getEntry("version.json")
            ZipFileUtils.readEntry(file, entry)
          }
        }

        versionJson?.let { JSONObject(String(it, Charsets.UTF_8)) }?.getString("version")
      }.getOrNull()
      version?.let { ReaderVersionInfo(it) }
    } else {
      null
    }

    val updateFromAssets: Boolean
    val updateFromRemote: Boolean
    val itemList = listOfNotNull(assetsVersion, remoteVersion, localVersion)
    // maxWithOrNull keeps the first of equal elements and the when tests assetsVersion first. A
    // tie with the asset version therefore re-copies from assets.
    val latestVersion = itemList.maxWithOrNull { a, b -> a.compareWith(b) }
    when (latestVersion) {
      assetsVersion, null -> {
        updateFromAssets = true
        updateFromRemote = false
      }

      remoteVersion -> {
        updateFromRemote = true
        updateFromAssets = false
      }

      localVersion -> {
        updateFromAssets = false
        updateFromRemote = false
      }

      else -> {
        updateFromAssets = true
        updateFromRemote = true
      }
    }

    if (updateFromAssets) {
      FileOutputStream(localEngineFile).use { fosOut ->
        context.assets.open(readerFileName).use {
          it.copyTo(out = fosOut)
        }
      }

      currentReaderVersion = assetsVersion
    }

    // An empty or missing download is not installed. In that case the installed file and its
    // version stay in use.
    if (updateFromRemote && remoteEngineFile.length() > 0) {
      remoteEngineFile.copyTo(localEngineFile, overwrite = true)
      currentReaderVersion = remoteVersion
    }

    // The installed path is used whatever was copied; onCreateView opens the engine archive from
    // it.
    readerEngineFile = localEngineFile
  }

  /**
   * The WebView is hidden until onPageFinished. It goes in at child index 0, behind the other
   * views, and is constrained between the Amazon ad container and the ads timer. The client and
   * bridge are attached before any page loads.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView() {
    val context = context ?: return

    val newWebView = WebView(context)
    val webViewLayout = ConstraintLayout.LayoutParams(
      ConstraintLayout.LayoutParams.MATCH_PARENT,
      ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
    ).apply {
      bottomToTop = R.id.ads_timer_layout
      topToBottom = R.id.amazon_ad_container
    }
    ViewUtils.hide(newWebView)
    binding?.root?.addView(newWebView, 0, webViewLayout)
    webView = newWebView

    webView?.settings?.run {
      javaScriptEnabled = true
      allowContentAccess = true
      allowFileAccess = true
      domStorageEnabled = true
      databaseEnabled = true
    }
    webView?.apply {
      webViewClient = ReaderWebViewClient(this@ReaderFragment)
      addJavascriptInterface(
        ReaderJsBridge(
          this@ReaderFragment,
          trackingUtils
        ), readerJsInterfaceName
      )
      webChromeClient = ConsoleSilencingChromeClient()
    }
  }

  /**
   * did we already extract banner height and laid out View?
   */
  internal val didLayoutBanner = AtomicBoolean(false)

  /**
   * Creates the banner for the current provider. AdMob and native Yandex banners are only created
   * here; updateFeaturesVisibility loads them. The Yandex web banner is loaded by
   * LoadBannerAdRunnable at the container's next pre-draw.
   */
  private fun setupBanner() {
    val activity = activity ?: context ?: return

    when (adsProvidersManager.getCurrentProvider()) {
      AdsProvidersManager.AdProvider.ADMOB -> {
        val adView = AdView(activity)
        adView.adUnitId = getString(R.string.reader_banner_id)
        adView.adListener = object : AdListener() {
          override fun onAdImpression() {
            trackingUtils.trackEvent(
              TrackingUtils.TrackingEventType.ADMOB,
              "Reader banner impression"
            )
            trackingUtils.trackImpression("reader")
          }

          override fun onAdLoaded() {
            trackingUtils.trackEvent(
              TrackingUtils.TrackingEventType.ADMOB,
              "Reader banner loaded"
            )
            // The height is measured after layout so it can be saved and reused on the next open.
            admobAdView?.let { updateBannerHeight(it) }
          }

          override fun onAdFailedToLoad(adError: LoadAdError) {
            trackingUtils.trackEvent(
              TrackingUtils.TrackingEventType.ADMOB,
              "Reader banner failed to load",
              errorCode = adError.code
            )
          }

          override fun onAdOpened() {
            trackingUtils.trackEvent(
              TrackingUtils.TrackingEventType.ADMOB,
              "Reader banner clicked"
            )
            // An AdMob click is counted when the ad opens; a Yandex click is counted when the user
            // leaves the app.
            adsManager.recordAdClick("banner", "admob", adView.adUnitId)
            trackingUtils.trackClick("reader")
          }

          override fun onAdClosed() {}
        }
        admobAdView = adView
        binding?.adContainer?.addView(adView)
      }

      AdsProvidersManager.AdProvider.YANDEX -> {
        if (firebaseHelper.isWebBannerEnabled() && "https://app.example/ads/yandex".isNotEmpty()) {
          val newWebView = WebView(activity)
          val webViewLayout = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            activity.resources.getDimensionPixelSize(R.dimen.web_banner_height)
          )
          binding?.adContainer?.addView(newWebView, 0, webViewLayout)
          this.webBannerAdView = newWebView

          webBannerAdView?.settings?.run {
            @SuppressLint("SetJavaScriptEnabled")
            javaScriptEnabled = true
            allowContentAccess = true
            allowFileAccess = true
            domStorageEnabled = true
            databaseEnabled = true
          }

          binding?.adContainer?.let { container ->
            OneShotPreDrawListener.add(
              container,
              LoadBannerAdRunnable(container, this)
            )
          }
        } else {
          // Native Yandex banner with an adaptive size, used when the web banner is not enabled.
          val bannerAdView = BannerAdView(activity)
          val bannerId = getString(R.string.yandex_reader_banner_id)
          bannerAdView.setAdUnitId(bannerId)
          bannerAdView.setAdSize(CommonUtils.getBannerSize(activity, true))
          bannerAdView.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onImpression(impressionData: ImpressionData?) {}
            override fun onAdLoaded() {
              trackingUtils.trackEvent(
                TrackingUtils.TrackingEventType.YANDEX,
                "Reader banner loaded"
              )
              yandexAdView?.let { updateBannerHeight(it) }
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
              trackingUtils.trackEvent(
                TrackingUtils.TrackingEventType.YANDEX,
                "Reader banner failed to load",
                errorCode = adRequestError.code
              )
            }

            override fun onAdClicked() {}
            override fun onLeftApplication() {
              trackingUtils.trackEvent(
                TrackingUtils.TrackingEventType.YANDEX,
                "Reader banner clicked"
              )
              adsManager.recordAdClick("banner", "yandex", bannerId)
              trackingUtils.trackClick("reader")
            }

            override fun onReturnedToApplication() {}
          })
          this.yandexAdView = bannerAdView

          binding?.adContainer?.addView(bannerAdView)
        }
      }
      else -> {}
    }
  }

  /**
   * wait for layout to be updated and then update the banner height
   */
  private fun updateBannerHeight(bannerView: View) {
    // Waits for the next pre-draw, after the banner is laid out, so its measured height is
    // available to BannerLayoutRunnable.
    OneShotPreDrawListener.add(bannerView, BannerLayoutRunnable(bannerView, this))
  }

  private fun setupAmazonWebView() {
    if (amazonAdsView != null || "".isEmpty()) {
      return
    }

    val context = context ?: return
    val adsView = AmazonAdsView(context)
    adsView.delegate = this
    amazonAdsView = adsView
    binding?.amazonAdContainer?.let { container ->
      val layoutParams = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      )
      container.addView(amazonAdsView, layoutParams)
    }
    amazonAdsView?.loadAd()
  }

  /**
   * Delegate callbacks that swap the two ad containers. The container being hidden is always
   * hidden, but the other is shown only in ads mode, so readers with a subscription or purchase
   * never see either.
   */
  override fun showAmazonBanner() {
    binding?.adContainer?.let {
      ViewUtils.hide(it)
    }
    if (isAdsBased) {
      binding?.amazonAdContainer?.let {
        ViewUtils.show(it)
      }
    }
  }

  override fun hideAmazonBanner() {
    binding?.amazonAdContainer?.let {
      ViewUtils.hide(it)
    }
    if (isAdsBased) {
      binding?.adContainer?.let {
        ViewUtils.show(it)
      }
    }
  }

  internal var webBannerAdView: WebView? = null
  private var amazonAdsView: AmazonAdsView? = null
  private var admobAdView: AdView? = null
  private var yandexAdView: BannerAdView? = null

  // true if the book is not purchased and there was no subscription when the reader was opened
  internal val isAdsBased: Boolean
    get() = (book == null || !book!!.isPurchased()) && !justHadSubscription

  /**
   * Shares the fragment lock with closeFreeTimeBubble. The timer bar is always shown. When the ads
   * timer flag is on, the bubble is shown once per install: it animates in for 400 ms, then a hide
   * runnable is scheduled for 10 seconds later.
   */
  @Synchronized
  private fun showAdsTimer() {
    binding?.adsTimerLayout?.adsTimerLayout?.run {
      visibility = View.VISIBLE
    }
    if (firebaseHelper.isAdsTimerEnabled()) {
      // the bubble is shown only once
      if (!prefUtils.bubbleShown) {
        showingBubble = true
        prefUtils.setBubbleShown(true)

        val bubbleView = binding?.freeTimeBubble?.freeTimeBubbleContainer?.apply {
          alpha = 0f
          scaleX = 0.4f
          scaleY = 0.4f
          visibility = View.VISIBLE
        }

        // A new handler is created each time the bubble is shown, and closeFreeTimeBubble cancels
        // runnables on it.
        bubbleAnimationHandler = Handler(Looper.getMainLooper())

        bubbleView?.animate()
          ?.alpha(1f)
          ?.scaleX(1f)
          ?.scaleY(1f)
          ?.setDuration(400)
          ?.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              super.onAnimationEnd(animation)

              // The runnable is stored before posting so a manual close can cancel it.
              bubbleAnimationHandler?.let { handler ->
                val hideRunnable = HideBubbleRunnable(this@ReaderFragment)
                closeBubbleRunnable = hideRunnable

                handler.postDelayed(
                  hideRunnable,
                  TimeUnit.SECONDS.toMillis(10)
                )
              }
            }
          })
      } else {
        closeFreeTimeBubble()
      }
    }
  }

  /**
   * Opens a new statistics session on every start, including restarts after a crash. It refreshes
   * the book and its bookmarks in the background, then hands page loading to
   * LoadReaderPageRunnable at the next pre-draw of the root view.
   */
  private fun openBook() {
    val book = book ?: return

    // Counted as subscription reading when the book is purchased or the user subscribes.
    val statsType =
      if (!book.isPurchased() && !user.hasSubscription()) {
        StatsType.ADS
      } else {
        StatsType.SUBSCRIPTION
      }

    val context = context ?: return
    statsManager = StatsManager.create(
      statsType, context, user, apiInterface, networkHelper, CoroutineScope(SupervisorJob() + Dispatchers.IO)
    )

    statsManager?.startSession(true, book.id, statsType == StatsType.SUBSCRIPTION, 1.0f)

    lifecycleScope.launch(Dispatchers.IO) {
      remoteBooksDataSource.refreshBook(book)
    }

    lifecycleScope.launch(Dispatchers.IO) {
      bookmarksManager.fetchBookmarks(book.id)
    }

    val loadBookRunnable = {
      currentBookHelper.currentBook = book
      binding?.root?.let {
        OneShotPreDrawListener.add(it, LoadReaderPageRunnable(it, this@ReaderFragment))
      }
    }

    // In ads mode for a user with ads disabled, access to "reader" is checked on IO first. A false
    // or null answer exits quietly, without a toast.
    if (isAdsBased && !user.isAdsEnabled()) {
      lifecycleScope.launch(Dispatchers.IO) {
        val canAccess = user.canAccess("reader") ?: false
        withContext(Dispatchers.Main) {
          if (canAccess) {
            loadBookRunnable()
          } else {
            exitReader(null)
          }
        }
      }
    } else {
      loadBookRunnable()
    }
  }

  /**
   * Called from the bridge thread for each ads_view. Time on the previous page is capped at
   * suggestedTime and must exceed 5% of it to count. Example: phone speed 27, pageHeight 2000,
   * fontSize 16 gives 4629 ms. Turning after 3000 ms records 3 s; after 20 s records 4 s; after
   * 100 ms (under 231 ms) records nothing.
   */
  @Synchronized
  private fun pageRead(page: Int, fontSize: Float, pageHeight: Float) {
    val book = this.book ?: return

    val timestamp = clock.currentTimeMillis()

    // The first report has no timestamp yet and records nothing. Repeated reports for the same
    // page only recompute suggestedTime.
    if (suggestedTime > 0 && previousPageTimestamp > 0 && page != previousPage) {
      val timePassedSuggested: Long =
        java.lang.Long.min(
          timestamp - previousPageTimestamp,
          suggestedTime
        )
      if (timePassedSuggested > suggestedTime * 0.05) {
        val timePassedSuggestedSec: Long = TimeUnit.MILLISECONDS.toSeconds(timePassedSuggested)
        val isBasedOnAds = isAdsBased
        statsManager?.recordReading(timePassedSuggestedSec, book.id, isBasedOnAds)
        // in ads mode, consume the free ads time
        if (isBasedOnAds) {
          // Only in ads mode do the recorded seconds also reduce the free ad time.
          adsManager.consumeFreeTime(timePassedSuggestedSec.toInt(), AdsManager.RewardedAdType.READER)
        }
      }
    }

    // estimated time for this page in milliseconds
    suggestedTime = ((pageHeight / readingSpeed / fontSize) * 1000).toLong()

    // The timestamp moves only on a real page change, so repeated reports of one page do not
    // restart its clock.
    if (page != previousPage) {
      previousPageTimestamp = timestamp
      previousPage = page
    }

    // close the reader if the subscription state changed while reading a book that is not purchased
    if (!book.isPurchased() && justHadSubscription != user.hasSubscription()) {
      close()
    }
  }

  /**
   * Posted to the main thread because the bridge and pageRead call it from a background thread.
   */
  private fun close() {
    mainHandler.post { parentFragmentManager.popBackStack() }
  }

  /**
   * Checks promotions on IO, then waits 3 seconds before showing the book-end dialog on the main
   * thread.
   */
  private fun bookFinished() {
    lifecycleScope.launch(Dispatchers.IO) {
      val book = this@ReaderFragment.book ?: return@launch
      promoManager.checkPromo(book.id)
      delay(3000L)

      withContext(Dispatchers.Main) {
        showPromoOnBookEnd()
      }
    }
  }

  /**
   * With no activity, or one that is finishing, the dialog is postponed through
   * purchaseDialogsHelper instead of shown.
   */
  internal fun showPromoOnBookEnd() {
    val activity = activity as? AppCompatActivity
    if (activity != null && !activity.isFinishing) {
      val dialog = purchaseDialogsHelper.createDialog(
        PurchaseDialogsHelper.PurchaseOrigin.BOOK_ENDED,
        "Reader", user, book, null
      )
      dialog?.show(parentFragmentManager, dialog.getFragmentTag())
    } else {
      purchaseDialogsHelper.postponeBookEndedDialog()
    }
  }

  /**
   * Blocks the calling bridge thread until bookmarks are read; returns null without a book.
   */
  private fun getBookmarks(): List<Bookmark>? = runBlocking(Dispatchers.IO) {
    book?.let {
      bookmarksManager.getBookmarks(it.id)
    }
  }

  /**
   * The upload runs in lifecycleScope and is cancelled if the fragment is destroyed first.
   */
  private fun replaceBookmarks(bookmarks: List<Bookmark>) {
    lifecycleScope.launch(Dispatchers.IO) {
      book?.let {
        bookmarksManager.uploadBookmarks(it.id, bookmarks)
      }
    }
  }

  /**
   * Example: 0.4375 is stored as 437500, and toInt truncates any further digits. Progress and page
   * go to readerProgressStorage, and the same progress goes to booksManager with a time.
   * onPageFinished restores the page only when the two agree.
   */
  private fun saveProgress(progress: Double, page: Int) {
    val book = book ?: return

    // progress is stored as an integer in millionths
    val progressInt = (progress * 1E6).toInt()

    lifecycleScope.launch(Dispatchers.IO) {
      readerProgressStorage.saveValue("${progressKey}_${book.id}", progressInt)
      readerProgressStorage.saveValue("${pageKey}_${book.id}", page)
    }
    booksManager.updateProgress(book.id, progressInt, clock.currentTimeMillis())
  }

  /**
   * Any positive balance allows the next page.
   */
  private fun allowNextPageInAdsMode(): Boolean {
    return adsManager.getFreeTimeLeft() > 0
  }

  /**
   * Ads are hidden with a subscription, a purchased book or a free book, or when ads are switched
   * off in config. Otherwise the timer and banner are shown. The AdMob banner loads only while its
   * size is unset (the first call); the native Yandex banner sends a new request on every call.
   */
  private fun updateFeaturesVisibility() {
    val activity = activity ?: return

    if (user.hasSubscription() || book?.isPurchased() == true || book?.isFree() == true) {
      // Remove ads bar
      closeFreeTimeBubble()
      binding?.adsTimerLayout?.adsTimerLayout?.visibility = View.GONE
      binding?.adContainer?.visibility = View.GONE
    } else {
      if (configHelper.isAdsEnabled()) {
        showAdsTimer()
        binding?.adContainer?.setVisibility(View.VISIBLE)
        admobAdView?.run {
          if (adSize == null) {
            adSize = CommonUtils.getAdaptiveSize(activity)
            loadAd(AdsManager.buildAdRequest(trackingUtils))
          }
        } ?: yandexAdView?.loadAd(AdRequest.Builder().build())
      } else {
        // Remove ads bar
        closeFreeTimeBubble()
        binding?.adsTimerLayout?.adsTimerLayout?.visibility = View.GONE
        binding?.adContainer?.visibility = View.GONE
      }
    }
  }

  /**
   * Offline taps do nothing. Guests go straight to a rewarded ad. Others first see a purchase
   * dialog, and confirming, closing or failing to show it all lead to the rewarded ad. With 7200
   * seconds or more left, a toast says 120 minutes are still unused.
   */
  private fun onFreeMinutesClick() {
    closeFreeTimeBubble()
    if (!networkHelper.isConnected(true)) {
      return
    }
    // more free time is offered only while less than two hours are left
    if (adsManager.getFreeTimeLeft() < 7200) {
      // Both dialog outcomes end in the same rewarded ad, started from MainActivity with its
      // loading layout shown.
      val purchaseListener = object : PurchaseDialog.PurchaseListener {
        private fun showAds() {
          val activity = activity as? MainActivity ?: return
          activity.adsLoadingLayout?.visibility = View.VISIBLE
          adsManager.startRewardedAd(
            AdsManager.RewardedAdType.READER,
            AdsListener(activity, this@ReaderFragment)
          )
        }

        override fun onConfirm() {
          showAds()
        }

        override fun onClose() {
          showAds()
        }
      }

      if (user.isGuest) {
        purchaseListener.onClose()
        return
      }
      val purchaseOrigin = if (purchaseDialogsHelper.isHourListenedEnabled()) {
        PurchaseDialogsHelper.PurchaseOrigin.HOUR_LISTENED
      } else {
        PurchaseDialogsHelper.PurchaseOrigin.REWARDED_ADS
      }
      val dialog: PurchaseDialog? = purchaseDialogsHelper.createDialog(
        purchaseOrigin,
        "Free minutes button", user, book, purchaseListener
      )
      // IllegalStateException, e.g. when showing after state was saved, falls back to the rewarded
      // ad.
      if (dialog != null) {
        try {
          dialog.show(parentFragmentManager, dialog.getFragmentTag())
        } catch (e: IllegalStateException) {
          purchaseListener.onClose()
        }
      } else {
        purchaseListener.onClose()
      }
    } else {
      val numberOfMins = TimeUnit.SECONDS.toMinutes(7200L).toInt()
      Toast.makeText(
        context,
        getString(R.string.still_have_unused_seconds, numberOfMins),
        Toast.LENGTH_SHORT
      )
        .show()
    }
  }

  private fun showWatchAdsOverlayDialog() {
    val book = book
    // In ads mode our timer goes through "ads_view" JS message to update balance.
    // So we need here to show dialog only if user has entirely ran out of watched ads
    // and must view something instead
    if (!user.hasSubscription() && (book == null || !book.isPurchased()) &&
      (book == null || !book.isFree()) && configHelper.isAdsEnabled() &&
      !adsManager.hasFreeTime()
    ) {
      // Posted to the main thread because ads_view calls this from the bridge thread.
      mainHandler.post {
        adsManager.promptRewardedAd(AdsManager.RewardedAdType.READER)
      }
    }
  }

  /**
   * Reveals the WebView that setupWebView added hidden.
   */
  private fun hideLoadingIndicator() {
    binding?.loadingIndicatorHolder?.visibility = View.GONE

    webView?.run {
      ViewUtils.show(this)
    }
  }

  /**
   * Logs a reader event tagged with the open book's id; does nothing without a book.
   */
  fun sendEvent(eventName: String, value: Int) {
    val book = book ?: return
    trackingUtils.logEvent(
      eventName,
      "reader",
      "book_id",
      book.id,
      value
    )
  }

  /**
   * serializeNulls keeps null payload fields in replies to the engine, e.g. "value": null.
   */
  private val gson = GsonBuilder().serializeNulls().setPrettyPrinting().create()
  private val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Registered only between onResume and onPause, so updates that arrive while paused are picked
   * up by onResume's own refresh.
   */
  private val freeSecondsChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      freeSecondsChanged()
    }
  }

  private fun freeSecondsChanged() {
    updateFeaturesVisibility()
    updateAdsView()
  }

  override fun onPause() {
    context?.let {
      LocalBroadcastManager.getInstance(it).unregisterReceiver(freeSecondsChangedReceiver)
    }
    super.onPause()
  }

  /**
   * Refreshes ads visibility and the timer before registering, so changes made while paused are
   * shown at once.
   */
  override fun onResume() {
    super.onResume()
    hideSystemUI()
    updateFeaturesVisibility()
    updateAdsView()

    context?.let {
      LocalBroadcastManager.getInstance(it).run {
        registerReceiver(
          freeSecondsChangedReceiver,
          IntentFilter().apply {
            addAction("user.profile_updated")
            addAction("fsc")
          }
        )
      }
    }
  }

  /**
   * Examples: 725 s is 12 min, shown as minutes with the "many" icon; 300 s is 5 min with
   * ic_ads_10; 90 s is 1 min, so it is shown as 90 seconds with ic_ads_2; exactly 0 shows "right
   * now". The add-time button always reads 10 minutes.
   */
  private fun updateAdsView() {
    val freeSecondsLeft = adsManager.getFreeTimeLeft()
    val freeMinutesLeft = freeSecondsLeft / 60
    val freeSecondsRest = freeSecondsLeft % 60

    var iconId: Int
    var filterText: String

    if (freeMinutesLeft > 10) {
      iconId = R.drawable.ic_ads_many
      filterText = getString(
        R.string.ads_in_format,
        resources.getQuantityString(R.plurals.minutes, freeMinutesLeft, freeMinutesLeft)
      )
    } else if (freeMinutesLeft >= 2) {
      iconId = R.drawable.ic_ads_10
      filterText = getString(
        R.string.ads_in_format,
        resources.getQuantityString(R.plurals.minutes, freeMinutesLeft, freeMinutesLeft)
      )
    } else if (freeMinutesLeft == 0 && freeSecondsRest == 0) {
      iconId = R.drawable.ic_ads_0
      filterText = getString(R.string.ads_right_now)
    } else {
      iconId = R.drawable.ic_ads_2
      filterText = getString(
        R.string.ads_in_format,
        resources.getQuantityString(R.plurals.seconds, freeSecondsLeft, freeSecondsLeft)
      )
    }

    binding?.adsTimerLayout?.adsTimeLabel?.text = filterText
    binding?.adsTimerLayout?.addTimeButton?.text =
      getString(R.string.add_time, resources.getQuantityString(R.plurals.minutes, 10, 10))
    binding?.adsTimerLayout?.addTimeButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(
      R.drawable.ic_watch_ads,
      0,
      0,
      0
    )
    binding?.adsTimerLayout?.emojiView?.setImageResource(iconId)
  }

  /**
   * Restores the system bars and clears interstitial and rewarded state; binding is kept until
   * onDestroy.
   */
  override fun onDestroyView() {
    super.onDestroyView()
    showSystemUI()
    adsManager.clearInterstitials()
    adsManager.resetRewarded()
  }

  /**
   * JavaScript and the bridge are switched off first so no bridge call reaches the fragment while
   * archives and caches are being closed.
   */
  override fun onDestroy() {
    webView?.stopLoading()
    webView?.settings?.javaScriptEnabled = false
    webView?.removeJavascriptInterface(readerJsInterfaceName)
    binding = null

    // Each ZipFile is closed before the channel it reads from.
    bookZipFile?.close()
    bookZipChannel?.close()

    readerEngineZipFile?.close()
    readerEngineZipChannel?.close()

    statsManager?.close()
    localCache?.close()
    globalCache?.close()

    super.onDestroy()
  }

  /**
   * local selects the per-book cache; otherwise the global one is used.
   */
  private fun getValue(key: String, local: Boolean): Any? {
    val cache = if (local) localCache else globalCache
    return cache?.get(key)
  }

  private fun putValue(key: String, value: Any?, local: Boolean): Boolean {
    val cache = if (local) localCache else globalCache
    return cache!!.put(key, value)
  }

  /**
   * Stores the book as JSON for onCreate to restore.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    if (book != null) {
      outState.putString(BOOK, book!!.toJson())
    }
    super.onSaveInstanceState(outState)
  }

  /**
   * Posted to the main thread because bridge handlers run in the background and evaluateJavascript
   * needs the UI thread. The reply is passed to the page's androidResponse as JSON.
   */
  private fun respondToReader(payload: Map<String, Any?>) {
    mainHandler.post {
      webView?.evaluateJavascript(
        "androidResponse(" + gson.toJson(payload) + ")",
        null
      )
    }
  }
}
