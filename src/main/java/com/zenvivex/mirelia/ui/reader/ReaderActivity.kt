/*
 * Runs the e-book reader screen: it opens the book's encrypted archive and the HTML reader engine
 * archive, hosts a WebView that loads the engine, and answers the engine's JavaScript RPC calls.
 * onCreate prepares the caches, archives, engine file and banner, then startBook builds a fresh
 * WebView and openBook loads the engine page. ReaderWebViewClient serves both archives' entries to
 * that page and sends the init command when loading finishes. JsBridge receives JSON requests,
 * dispatches them by name to activity methods for progress, page timing, cache, bookmarks, images
 * and tokens, and replies through respondToReader on the main thread. For readers without a
 * subscription or purchase, page turns spend free seconds, and the ads timer, banner, bubble and
 * rewarded-ad flow are driven from that state.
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
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.webkit.WebViewClientCompat

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ReaderActivityBinding
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.ads.AdsProvidersManager
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.EpubTokenResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.infrastructure.mybooks.RemoteBooksDataSource
import com.zenvivex.mirelia.infrastructure.player.stream.AudioStream
import com.zenvivex.mirelia.infrastructure.reader.BrokenEpubException
import com.zenvivex.mirelia.infrastructure.reader.ReaderMimeTypes
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.storage.BookmarksManager
import com.zenvivex.mirelia.infrastructure.storage.ReaderProgressStorage
import com.zenvivex.mirelia.infrastructure.utils.AddFreeTimeButtonCounterHelper
import com.zenvivex.mirelia.infrastructure.utils.AppActions
import com.zenvivex.mirelia.infrastructure.utils.BookSource
import com.zenvivex.mirelia.infrastructure.utils.ConfigHelper
import com.zenvivex.mirelia.infrastructure.utils.FirebaseHelper
import com.zenvivex.mirelia.infrastructure.utils.InAppHelper
import com.zenvivex.mirelia.infrastructure.utils.Logger
import com.zenvivex.mirelia.infrastructure.utils.PendingIntentFlags
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.PromoManager
import com.zenvivex.mirelia.infrastructure.utils.PurchaseDialogsHelper
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.ui.dialogs.PurchaseDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonObject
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
import java.net.URLConnection
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Named

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.apache.commons.compress.archivers.zip.ZipFile
import org.json.JSONObject

import channel.SeekableChannel
import channel.SeekableFileByteChannel
import crypto.ChannelCipher
import files.ChannelOpener
import network.NetworkHelper
import stats.StatsManager
import stats.StatsMode
import time.Clock
import version.Version

/**
 * The ReaderActivity hosts a WebView and manages the lifecycle of the reader view and providing
 * the commands from the reader JS code to perform business logic on the Android side.
 *
 * Uses two caches stored as "cache.json":
 * - a local one in the book's temp dir for data of the current book;
 * - a global one in the app cache dir for data of other books.
 */
@AndroidEntryPoint
class ReaderActivity : Hilt_ReaderActivity() {
  @Inject
  lateinit var trackingUtils: TrackingUtils

  @Inject
  lateinit var networkHelper: NetworkHelper

  @Inject
  lateinit var booksManager: BooksManager

  @Inject
  lateinit var bookmarksManager: BookmarksManager

  @Inject
  @Named
  lateinit var readerProgressStorage: ReaderProgressStorage

  @Inject
  lateinit var apiInterface: ApiInterface

  @Inject
  lateinit var inAppHelper: InAppHelper

  @Inject
  lateinit var user: User

  @Inject
  lateinit var addFreeTimeButtonCounterHelper: AddFreeTimeButtonCounterHelper

  @Inject
  lateinit var purchaseDialogsHelper: PurchaseDialogsHelper

  @Inject
  lateinit var configHelper: ConfigHelper

  @Inject
  lateinit var firebaseHelper: FirebaseHelper

  @Inject
  lateinit var prefUtils: PrefUtils

  @Inject
  lateinit var adsManager: AdsManager

  @Inject
  lateinit var remoteBooksDataSource: RemoteBooksDataSource

  @Inject
  lateinit var currentBookHelper: CurrentBookHelper

  @Inject
  lateinit var adsProvidersManager: AdsProvidersManager

  @Inject
  lateinit var clock: Clock

  @Inject
  lateinit var promoManager: PromoManager

  /**
   * Parsed from the EXTRA_BOOK JSON in onCreate; almost every later method reads it, so it must be
   * set before startBook runs.
   */
  lateinit var book: Book

  /**
   * Milliseconds the current page is expected to take to read, computed by pageRead from page
   * height and font size; it stays 0 until the first page report, so that report never spends free
   * seconds.
   */
  private var suggestedTime = 0L
  /**
   * Divisor in that estimate. onCreate lowers it to 9.8 on tablets, which lengthens the suggested
   * time for the same page height and font size by a factor of about 1.38.
   */
  private var readingSpeed = 13.5

  private val cacheFileName = "cache.json"

  private var admobAdView: AdView? = null
  private var yandexAdView: BannerAdView? = null
  /**
   * Subscription state captured once in onCreate. isAdsBased uses this snapshot rather than the
   * live value, and pageRead closes the reader once the live value stops matching it for a book
   * that isn't purchased.
   */
  private var justHadSubscription = false

  var webView: WebView? = null

  /**
   * Opened only when the user has a subscription or bought the book; while it is null, the get and
   * images commands find nothing and OEBPS requests are not served from it.
   */
  private var bookZipFile: ZipFile? = null
  /**
   * Kept so onDestroy can close the channel after the ZIP file.
   */
  private var bookZipChannel: SeekableChannel? = null
  private var readerEngineZipFile: ZipFile? = null
  private var readerEngineZipChannel: SeekableChannel? = null
  /**
   * Set by updateEngine to the installed engine archive, which onCreate then opens.
   */
  private var readerEngineFile: File? = null

  /**
   * Used for keys sent with the current book's id and stored in the book's temp dir; globalCache,
   * in the app cache dir, takes keys for any other book or for none.
   */
  private var localCache: ReaderCache? = null
  private var globalCache: ReaderCache? = null

  /**
   * Counts WebView starts, the first one included; startBook gives up once the count reaches
   * maxRetryCount.
   */
  private var retryCount = 0
  private var statsManager: StatsManager? = null

  /**
   * True while the free-time bubble is being shown automatically; closeFreeTimeBubble does nothing
   * while it is set, so callers that mean to close the bubble clear it first.
   */
  internal var showingBubble = false

  var binding: ReaderActivityBinding? = null

  /**
   * Page and time of the last page change seen by pageRead, used to measure how long that page
   * stayed on screen.
   */
  private var previousPage = 0
  private var previousPageTimestamp = 0L

  /**
   * serializeNulls keeps null and JsonNull fields in the JSON sent to the page; the same instance
   * parses RPC requests and is handed to both caches.
   */
  private val gson = GsonBuilder().serializeNulls().setPrettyPrinting().create()

  /**
   * Posts work from the JS bridge thread and from background coroutines back to the UI thread.
   */
  private val mainHandler = Handler(Looper.getMainLooper())

  private var bubbleAnimationHandler: Handler? = null
  private var closeBubbleRunnable: Runnable? = null

  /**
   * Version of the engine chosen by updateEngine; checkRemoteReaderUpdates downloads only a
   * manifest version newer than this one and skips the check when it is null.
   */
  private var currentReaderVersion: Version? = null

  /**
   * Registered in onResume and unregistered in onPause for two local broadcast actions, so the
   * timer and banner refresh only while the screen is in the foreground.
   */
  private val freeSecondsChangedReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      freeSecondsChanged()
    }
  }

  private fun freeSecondsChanged() {
    updateFeaturesVisibility()
    updateAdsView()
  }

  /**
   * Each failure path returns through exitReader, which shows a toast and finishes, so every later
   * step runs only after all earlier ones succeeded. Caches and archives are prepared before
   * startBook because the WebView client and the JS bridge read them as soon as the engine page
   * loads.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ReaderActivityBinding.inflate(layoutInflater)
    setContentView(binding!!.root)

    justHadSubscription = user.hasSubscription()

    if (resources.getBoolean(R.bool.is_tablet)) {
      readingSpeed = 9.8
    }

    // A missing extra ends the screen before any temp dir, cache or archive is created.
    book = intent?.getStringExtra(EXTRA_BOOK)?.let {
      Book.fromJson(it)
    } ?: return exitReader(R.string.reader_error_book_missing)

    // The temp dir must exist because the local cache file lives inside it.
    val bookTmpDir = book.getTempDir(this)
    if (!bookTmpDir.exists() && !bookTmpDir.mkdirs()) {
      return exitReader(R.string.reader_failed_create_temp_dir)
    }

    val localCacheFile = File(bookTmpDir, cacheFileName)
    localCache = ReaderCache(localCacheFile, gson, mainHandler)
    val globalCacheFile = File(cacheDir, cacheFileName)
    globalCache = ReaderCache(globalCacheFile, gson, mainHandler)

    // Only entitled readers get the book archive opened; for ad-based readers bookZipFile stays
    // null and OEBPS requests fall back to the WebView's default loading.
    if (user.hasSubscription() || book.isPurchased()) {
      // open internal book ZIP file
      val bookFormat = book.getDownloadedFormat(this, booksManager, prefUtils)
      if (bookFormat == null) {
        FirebaseCrashlytics.getInstance().recordException(RuntimeException("read: downloadedFormat cannot be null"))
        return exitReader(R.string.reader_failed_to_open_archive)
      }

      val bookFile = book.getFile(bookFormat, this, booksManager, prefUtils)

      // The stream info gives the offset at which the encrypted data starts. Any failure here is
      // recorded as a broken EPUB and closes the reader, and the RandomAccessFile is closed as
      // soon as this header read is done.
      val audioStream: AudioStream = try {
        RandomAccessFile(bookFile, "r").use {
          AppActions.readStreamInfo(
            SeekableFileByteChannel(it), book, user, prefUtils
          )
        }
      } catch (e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(BrokenEpubException())
        return exitReader(R.string.reader_failed_to_open_archive)
      }

      // The book key together with that offset forms the cipher spec; the channel opened with it
      // is what ZipFile below reads entries through.
      val key = AppActions.getBookKey(book.id, prefUtils, user)
      val decryptionKey = ChannelCipher.KeySpec(key, audioStream.streamOffset())
      bookZipChannel =
        ChannelOpener.openEncrypted(bookFile, decryptionKey, 100).get() as SeekableChannel
      try {
        bookZipFile = ZipFile(bookZipChannel)
      } catch (e: IOException) {
        return exitReader(R.string.reader_failed_to_open_archive)
      }
    }

    // copy the reader engine asset to the app files dir
    try {
      // Must run before the engine ZIP is opened, because it decides which archive is copied into
      // place and becomes readerEngineFile.
      updateEngine()
    } catch (e: IOException) {
      return exitReader(R.string.reader_failed_to_unpack_engine)
    }

    // open the reader ZIP file
    readerEngineZipChannel =
      ChannelOpener.open(readerEngineFile!!).get() as SeekableChannel
    try {
      readerEngineZipFile = ZipFile(readerEngineZipChannel)
    } catch (e: IOException) {
      return exitReader(R.string.reader_failed_to_unpack_engine)
    }

    // Tapping the bubble clears showingBubble first so that closeFreeTimeBubble actually closes
    // it.
    binding?.freeTimeBubble?.freeTimeBubbleContainer?.setOnClickListener {
      showingBubble = false
      closeFreeTimeBubble()
    }
    // The counter is bumped before the rewarded-ad flow starts, whatever that flow decides later.
    binding?.adsTimerLayout?.addTimeButton?.setOnClickListener {
      val counter = addFreeTimeButtonCounterHelper.currentCounter()
      addFreeTimeButtonCounterHelper.increment(counter)
      onFreeMinutesClick()
    }

    // The banner view is created once here; updateFeaturesVisibility decides later whether it is
    // shown and loaded.
    if (isAdsBased()) {
      setupBanner()
    }

    // No WebView exists yet at this point, so this call returns early; onWindowFocusChanged
    // applies it once the window gains focus.
    hideSystemUI()
    startBook()

    // Runs last so that updateEngine has already set currentReaderVersion.
    checkRemoteReaderUpdates()
  }

  /**
   * Chooses among three engine archives (the one installed in noBackupFilesDir, the one bundled in
   * assets, and remote.zip downloaded earlier) and copies the winner over the installed file.
   * readVersions returns the installed version first and the asset's version second, so here
   * packagedVersion holds the installed version and remoteVersion the bundled one.
   */
  @Throws(IOException::class)
  private fun updateEngine() {
    val engineFile = File(noBackupFilesDir, readerFileName)
    val remoteEngineFile = File(noBackupFilesDir, remoteReaderFileName)

    // read versions of the installed engine and of the engine bundled in the assets
    val versions = readVersions(this)
    val packagedVersion = versions.first
    val remoteVersion = versions.second

    currentReaderVersion = packagedVersion

    // validate zip file by parsing its manifest
    val downloadedVersion = if (remoteEngineFile.exists()) {
      // remote.zip counts only if it opens as a ZIP whose version.json holds a version string; any
      // failure makes its version null, so it cannot win.
      try {
        val engineZipChannel = ChannelOpener.open(remoteEngineFile).get() as SeekableChannel
        // Closing the zip file also closes its channel.
        val packageJsonBytes = ZipFile(engineZipChannel).use { engineZipFile ->
          engineZipFile.readEntryBytes(engineZipFile.getEntry("version.json")!!)
        }
        val packageJson =
          packageJsonBytes?.let { String(it) }
            ?.let { JSONObject(it) }
        packageJson?.getString("version")
      } catch (e: Throwable) {
        null
      }
    } else {
      null
    }?.let { Version(it) }

    // decide which engine version to use
    val newestVersion = listOfNotNull(
      remoteVersion,
      downloadedVersion,
      packagedVersion
    ).maxOrNull()
    val copyBundledEngine: Boolean
    val copyDownloadedEngine: Boolean
    // Branches are tested in order against the newest version, so ties go to the earlier branch.
    // Installed 1.2, bundled 1.3 and downloaded 1.4 picks the download; installed 1.3 with bundled
    // 1.3 hits the first branch and recopies the asset; installed 1.5 above both keeps the file.
    // With no readable versions the asset is copied, and when no engine is installed yet
    // readVersions reports both as null, so a valid download wins.
    when (newestVersion) {
      remoteVersion, null -> {
        copyBundledEngine = true
        copyDownloadedEngine = false
      }
      downloadedVersion -> {
        copyBundledEngine = false
        copyDownloadedEngine = true
      }
      packagedVersion -> {
        copyBundledEngine = false
        copyDownloadedEngine = false
      }
      else -> {
        copyBundledEngine = true
        copyDownloadedEngine = true
      }
    }

    // copy the bundled zip asset if it's the newest engine
    if (copyBundledEngine) {
      // Overwrites the installed archive; currentReaderVersion then becomes the bundled version,
      // which is null when no engine was installed before.
      engineFile.outputStream().use { out ->
        assets.open(readerFileName).use {
          it.copyTo(out)
        }
        currentReaderVersion = remoteVersion
      }
    }

    // copy the downloaded bundle if it's newest and not empty
    if (copyDownloadedEngine && remoteEngineFile.length() > 0) {
      remoteEngineFile.copyTo(engineFile, true)
      currentReaderVersion = downloadedVersion
    }

    readerEngineFile = engineFile
  }

  /**
   * Fetches the manifest and returns unless its version is newer than currentReaderVersion, then
   * downloads the named ZIP into remote.zip. updateEngine validates and installs that file only on
   * a later onCreate. Nothing happens without a connection, and download errors are dropped.
   */
  private fun checkRemoteReaderUpdates() {
    if (!networkHelper.checkConnection(false)) {
      return
    }
    lifecycleScope.launch(Dispatchers.IO) {

      val downloadedManifest = apiInterface.getReaderManifest().getOrNull()
      val remoteReaderVersionString = downloadedManifest?.version ?: return@launch

      val remoteReaderVersion = Version(remoteReaderVersionString)
      // A null currentReaderVersion, as after a first install with no engine file present, also
      // ends the check.
      if (remoteReaderVersion.compareWith(currentReaderVersion ?: return@launch) <= 0) {
        return@launch
      }

      val zipFileName = downloadedManifest.fileName ?: return@launch

      // The ZIP address is the manifest address with its last path segment replaced by the
      // manifest's file name, on the same host; for example, a path ending in version.json becomes
      // one ending in that file name.
      val basePath = Uri.parse(readerManifestPath)
      val pathSegments = basePath.pathSegments.toMutableList().apply {
        remove(basePath.lastPathSegment)
        add(zipFileName)
      }
      val builder: Uri.Builder = basePath.buildUpon()
        .path(pathSegments.joinToString("/"))

      try {
        val url = URL(builder.toString())
        val conn =
          FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
        BufferedInputStream(
          conn.getInputStream()
        ).use { `in` ->
          FileOutputStream(File(noBackupFilesDir, remoteReaderFileName)).use {
            `in`.copyTo(it)
          }
        }
      } catch (e: Throwable) {
        // suppress
      }
    }
  }

  /**
   * The WebView is stopped, its JavaScript disabled and the bridge removed first. Then the
   * archives and their channels, the stats session and both caches are closed or flushed.
   */
  override fun onDestroy() {
    webView?.stopLoading()
    webView?.settings?.javaScriptEnabled = false
    webView?.removeJavascriptInterface(jsInterfaceName)
    binding = null
    bookZipFile?.close()
    bookZipChannel?.close()
    readerEngineZipFile?.close()
    readerEngineZipChannel?.close()
    statsManager?.close()
    localCache?.flush()
    globalCache?.flush()
    super.onDestroy()
  }

  override fun onPause() {
    super.onPause()
    val localBroadcastManager = LocalBroadcastManager.getInstance(this)
    localBroadcastManager.unregisterReceiver(freeSecondsChangedReceiver)
  }

  /**
   * Refreshes the timer and banner on every return, because free seconds may have changed while
   * paused, then listens for further changes until onPause.
   */
  override fun onResume() {
    super.onResume()
    updateFeaturesVisibility()
    updateAdsView()

    val localBroadcastManager = LocalBroadcastManager.getInstance(this)
    val intentFilter = IntentFilter().apply {
      addAction("user.profile_updated")
      addAction("fsc")
    }
    localBroadcastManager.registerReceiver(freeSecondsChangedReceiver, intentFilter)
  }

  /**
   * Hides the system bars again whenever the window regains focus, for example after a dialog
   * closes.
   */
  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) {
      hideSystemUI()
    }
  }

  /**
   * Synchronized with showAdsTimer, which sets showingBubble. Fades the bubble out and shrinks it
   * to 40% over 400 ms, sets it to GONE when the animation ends, and removes the pending
   * auto-close runnable. Does nothing while showingBubble is true or while the bubble isn't
   * visible.
   */
  @Synchronized
  fun closeFreeTimeBubble() {
    if (showingBubble) return
    val popup = binding?.freeTimeBubble?.freeTimeBubbleContainer
    if (popup != null && popup.visibility == View.VISIBLE) {
      popup.animate().alpha(0f).scaleX(0.4f).scaleY(0.4f)
        .setDuration(400L).setListener(
          object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              super.onAnimationEnd(animation)
              popup.visibility = View.GONE
            }
          }
        )
      closeBubbleRunnable?.also {
        bubbleAnimationHandler?.removeCallbacks(it)
      }
      closeBubbleRunnable = null
    }
  }

  /**
   * Progress in the 0..1 range is stored as millionths, truncated: 0.4567891 becomes 456789, and
   * ReaderWebViewClient divides by 1000000.0 when reading it back. Position and page go to reader
   * storage on IO, while the library progress is set at once with the current time.
   */
  private fun saveProgress(progress: Double, page: Int) {
    val position = (progress * 1000000.0).toInt()
    lifecycleScope.launch(Dispatchers.IO) {
      readerProgressStorage.putInt("${progressKey}_${book.id}", position)
      readerProgressStorage.putInt("${pageKey}_${book.id}", page)
    }

    // update library list item progress
    booksManager.setReadingProgress(book.id, position, clock.currentTimeMillis())
  }

  /**
   * While a rewarded ad is loading, Back cancels the load and its callbacks instead of leaving the
   * reader.
   */
  override fun onBackPressed() {
    val adsLoadingIndicator = binding?.adsLoadingIndicator
    if (adsLoadingIndicator != null && adsLoadingIndicator.visibility == View.VISIBLE) {
      adsManager.cancelAdLoading()
      adsManager.clearAdCallbacks()
      adsLoadingIndicator.visibility = View.GONE
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Called from the JS bridge thread for each ads_view report, hence synchronized. On a page
   * change it charges the time spent on the previous page, capped at the suggested time, to
   * reading stats and, in ad mode, to free seconds. Example: pageHeight 1350, fontSize 20 and
   * speed 13.5 give 1350/13.5/20*1000 = 5000 ms. Turning after 8 s charges 5 s; turning after 200
   * ms charges nothing, being under the 5% floor of 250 ms.
   */
  @Synchronized
  private fun pageRead(page: Int, fontSize: Float, pageHeight: Float) {
    val now = clock.currentTimeMillis()
    // Both timestamp checks skip the first report, when there is no earlier page to charge.
    if (suggestedTime > 0 && previousPageTimestamp > 0 && page != previousPage) {

      // suggested time left on previous page
      val timeSpent = min(now - previousPageTimestamp, suggestedTime)

      if (timeSpent > (suggestedTime * 0.05).toLong()) {
        // Truncated to whole seconds, so 4999 ms counts as 4 s.
        val timeSpentSeconds = TimeUnit.MILLISECONDS.toSeconds(timeSpent)
        val isAdsBased = isAdsBased()
        statsManager?.addReadingTime(timeSpentSeconds, book.id, isAdsBased)
        if (isAdsBased) {
          adsManager.spendFreeSeconds(timeSpentSeconds.toInt(), AdsManager.Placement.READER)
        }
      }
    }

    // Recomputed on every report, including repeats for the same page, so a font size change
    // between reports alters the cap applied at the next page change.
    suggestedTime = (pageHeight / readingSpeed / fontSize * 1000).toLong()

    // Repeated reports for the same page keep the first timestamp, so the measured time runs from
    // when the page first appeared.
    if (page != previousPage) {
      previousPageTimestamp = now
      previousPage = page
    }

    // A subscription starting or ending while an unpurchased book is open closes the reader,
    // because entitlement and ad mode were fixed in onCreate.
    if (!book.isPurchased() && justHadSubscription != user.hasSubscription()) {
      close()
    }
  }

  /**
   * Shows the failed-to-open text followed by ": ", the reason and a period when an error resource
   * is given, then finishes. It returns Unit, which lets onCreate write return exitReader(...).
   */
  internal fun exitReader(error: Int?) {
    if (error != null) {
      Toast.makeText(this, getString(R.string.reader_failed_to_open) + ": " + getString(error) + ".", Toast.LENGTH_SHORT).show()
    }
    finish()
  }

  /**
   * Starts a stats session, in subscription mode for entitled readers and ad mode otherwise, and
   * refreshes book info and syncs bookmarks in the background before loading the engine page.
   * Ad-based readers not exempt from the check must first pass a server ad-access check for the
   * reader; a failed or null result closes the screen with no message.
   */
  private fun openBook() {
    val mode = if (book.isPurchased() || user.hasSubscription()) {
      StatsMode.SUBSCRIPTION
    } else {
      StatsMode.ADS
    }
    statsManager = StatsManager.create(
      mode, this, user,
      apiInterface, networkHelper, CoroutineScope(SupervisorJob() + Dispatchers.IO)
    )
    statsManager?.start(true, book.id, mode == StatsMode.SUBSCRIPTION, 1.0f)

    // fetch the book info from backend
    lifecycleScope.launch(Dispatchers.IO) {
      remoteBooksDataSource.refreshBook(book)
    }

    // fetch server bookmarks in the background
    lifecycleScope.launch(Dispatchers.IO) {
      bookmarksManager.syncBookmarks(book.id)
    }

    // Loading is deferred to the next pre-draw so the new WebView is laid out first; the listener
    // removes itself, so it fires only once.
    val openBookBlock: () -> Unit = {
      // set current book helper state
      currentBookHelper.setCurrentBook(book, this)

      binding?.root?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
          binding?.root?.viewTreeObserver?.removeOnPreDrawListener(this)
          // the engine files are served from the reader ZIP by the web view client
          webView?.loadUrl("https://reader.example/index.html")
          return true
        }
      })
    }

    if (isAdsBased() && !user.isAdCheckExempt()) {
      lifecycleScope.launch(Dispatchers.IO) {
        val adTokenValid = user.checkAdAccess("reader") ?: false
        withContext(Dispatchers.Main) {
          if (adTokenValid) {
            openBookBlock()
          } else {
            exitReader(null)
          }
        }
      }
    } else {
      openBookBlock()
    }
  }

  /**
   * Called once the init command has been sent, removing the loading holder and passing the
   * WebView to PendingIntentFlags.show.
   */
  private fun hideLoadingIndicator() {
    binding?.loadingIndicatorHolder?.visibility = View.GONE
    webView?.let { PendingIntentFlags.show(it) }
  }

  /**
   * Requires a connection. Under 7200 free seconds it shows a purchase dialog, and both accepting
   * and declining lead to a rewarded ad; the dialog is skipped when offers are hidden or none is
   * built. At 7200 or more only a toast appears, formatted with addTenSeconds, which holds 7200
   * seconds converted to minutes, 120.
   */
  private fun onFreeMinutesClick() {
    closeFreeTimeBubble()
    if (!networkHelper.checkConnection(true)) return

    val addTenSeconds = TimeUnit.SECONDS.toMinutes(7200L).toInt()
    if (adsManager.freeSeconds() < 7200) {
      val listener = object : PurchaseDialog.PurchaseListener {
        private fun loadRewardedAd() {
          val adLoadingIndicator = binding?.adsLoadingIndicator
          adLoadingIndicator?.visibility = View.VISIBLE
          // The loading indicator stays visible until the ad manager invokes the callback; Back
          // can also hide it, see onBackPressed.
          adsManager.showRewardedAd(
            AdsManager.Placement.READER,
            { adLoadingIndicator?.visibility = View.GONE }
          )
        }

        override fun onAccept() {
          loadRewardedAd()
        }

        override fun onDecline() {
          loadRewardedAd()
        }
      }
      if (user.isPurchaseOfferHidden()) {
        listener.onDecline()
        return
      }
      val type =
        if (purchaseDialogsHelper.hasListenedHour()) {
          PurchaseDialogsHelper.Type.HOUR_LISTENED
        } else {
          PurchaseDialogsHelper.Type.REWARDED_ADS
        }
      val dialog = purchaseDialogsHelper.createDialog(
        type,
        "Free minutes button",
        user,
        inAppHelper.currentPurchase() != null,
        book,
        listener
      )
      if (dialog != null) {
        // show can throw IllegalStateException, for example after the activity state has been
        // saved; the ad is then loaded without the dialog.
        try {
          dialog.show(supportFragmentManager, dialog.fragmentTag)
        } catch (e: IllegalStateException) {
          listener.onDecline()
        }
      } else {
        listener.onDecline()
      }
    } else {
      val message = getString(
        R.string.still_have_unused_seconds,
        addTenSeconds
      )
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * Chooses icon and text by remaining free seconds. Over 10 minutes, e.g. 725 s, gets the many
   * icon; 2 to 10 minutes, e.g. 300 s, shows 5 minutes; exactly 0 shows the right-now text.
   * Anything else under 2 minutes, e.g. 95 s, is shown as 95 seconds. The add-time button always
   * offers 10 minutes.
   */
  private fun updateAdsView() {
    val seconds = adsManager.freeSeconds()
    val minutes = seconds / 60
    val remainderSeconds = seconds % 60

    val emojiView: Int
    val timerText: String

    if (minutes > 10) {
      emojiView = R.drawable.ic_ads_many
      val inMinutes = resources.getQuantityString(R.plurals.minutes, minutes, minutes)
      timerText = getString(R.string.ads_in_format, inMinutes)
    } else if (minutes >= 2) {
      emojiView = R.drawable.ic_ads_10
      val inMinutes = resources.getQuantityString(R.plurals.minutes, minutes, minutes)
      timerText = getString(R.string.ads_in_format, inMinutes)
    } else if (minutes == 0 && remainderSeconds == 0) {
      emojiView = R.drawable.ic_ads_0
      timerText = getString(R.string.ads_right_now)
    } else {
      emojiView = R.drawable.ic_ads_2
      val inSeconds = resources.getQuantityString(R.plurals.seconds, seconds, seconds)
      timerText = getString(R.string.ads_in_format, inSeconds)
    }

    binding?.adsTimerLayout?.adsTimeLabel?.text = timerText
    binding?.adsTimerLayout?.addTimeButton?.text =
      getString(R.string.add_time, resources.getQuantityString(R.plurals.minutes, 10, 10))
    binding?.adsTimerLayout?.addTimeButton?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_watch_ads, 0, 0, 0)
    binding?.adsTimerLayout?.emojiView?.setImageResource(emojiView)
  }

  /**
   * Uses the subscription snapshot from onCreate, so ad mode never switches mid-session; pageRead
   * closes the reader instead.
   */
  private fun isAdsBased(): Boolean {
    return !book.isPurchased() && !justHadSubscription
  }

  /**
   * The timer is shown only when there is no subscription, no purchase and no ad-free book, and
   * ads are enabled in config; otherwise the bubble and timer are hidden. The banner follows the
   * same rule. An AdMob view loads only on its first visible pass, while it still has no size; a
   * Yandex view, used when no AdMob view exists, reloads on every call.
   */
  private fun updateFeaturesVisibility() {
    val hideAdsTimer =
      user.hasSubscription() || book.isPurchased() || book.isAdFree()

    if (!hideAdsTimer && configHelper.isAdsEnabled()) {
      showAdsTimer()
    } else {
      closeFreeTimeBubble()
      binding?.adsTimerLayout?.adsTimerLayout?.visibility = View.GONE
    }

    if (hideAdsTimer) {
      binding?.adContainer?.visibility = View.GONE
    } else if (!configHelper.isAdsEnabled()) {
      binding?.adContainer?.visibility = View.GONE
    } else {
      binding?.adContainer?.visibility = View.VISIBLE
      // load the banner unless it is already loaded
      val badView = admobAdView
      if (badView != null) {
        if (badView.adSize == null) {
          badView.adSize = AppActions.getAdmobBannerSize(this)
          badView.loadAd(AdsManager.buildAdRequest(trackingUtils))
        }
      } else {
        yandexAdView?.loadAd(AdRequest.Builder().build())
      }
    }
  }

  /**
   * Skipped for entitled or ad-free readers, when ads are disabled, or while an ad is already
   * showing; it is posted because JsBridge calls it from the bridge thread.
   */
  private fun showWatchAdsOverlayDialog() {
    if (user.hasSubscription() || book.isPurchased() || book.isAdFree()) {
      return
    } else if (!configHelper.isAdsEnabled()) {
      return
    } else if (adsManager.isAdShowing()) {
      return
    }
    mainHandler.post {
      adsManager.showWatchAdsOverlay(
        AdsManager.Placement.READER
      )
    }
  }

  /**
   * Shows the timer and then, only once as recorded in prefs, grows the free-time bubble in from
   * 40% scale over 400 ms and schedules it to close 10 s after that animation ends. When the
   * bubble was shown before, any visible bubble is closed instead.
   */
  @Synchronized
  private fun showAdsTimer() {
    binding?.adsTimerLayout?.adsTimerLayout?.visibility = View.VISIBLE

    if (!firebaseHelper.isFreeTimeBubbleEnabled()) return

    if (!prefUtils.isFreeTimeBubbleShown()) {
      showingBubble = true
      prefUtils.setFreeTimeBubbleShown(true)
      val popup = binding?.freeTimeBubble?.freeTimeBubbleContainer
      popup?.alpha = 0f
      popup?.scaleX = 0.4f
      popup?.scaleY = 0.4f
      popup?.visibility = View.VISIBLE

      bubbleAnimationHandler = Handler(Looper.getMainLooper())
      popup?.animate()?.alpha(1f)?.scaleX(1f)?.scaleY(1f)?.setDuration(400L)?.setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          bubbleAnimationHandler?.also {
            val closeBubbleRunnable = Runnable {
              showingBubble = false
              closeFreeTimeBubble()
            }
            this@ReaderActivity.closeBubbleRunnable = closeBubbleRunnable
            it.postDelayed(closeBubbleRunnable, TimeUnit.SECONDS.toMillis(10L))
          }
        }
      })
    } else {
      closeFreeTimeBubble()
    }
  }

  /**
   * Creates the WebView at index 0 of the root, so it sits below the other children, and applies
   * PendingIntentFlags.hide to it; hideLoadingIndicator later applies PendingIntentFlags.show.
   * Content comes through ReaderWebViewClient, and JsBridge is exposed to the page under
   * jsInterfaceName.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView() {
    val wv = WebView(this)
    val lp = ConstraintLayout.LayoutParams(
      ConstraintLayout.LayoutParams.MATCH_PARENT,
      0
    )
    // A height of 0 with both constraints lets ConstraintLayout stretch the view across the space
    // between the ad container and the timer.
    lp.bottomToTop = R.id.ads_timer_layout
    lp.topToBottom = R.id.ad_container
    PendingIntentFlags.hide(wv)
    val rootView = binding?.root
    rootView?.addView(wv, 0, lp)
    webView = wv
    wv.settings?.apply {
      javaScriptEnabled = true
      allowContentAccess = true
      allowFileAccess = true
      domStorageEnabled = true
      databaseEnabled = true
    }
    webView?.webViewClient = ReaderWebViewClient(this)
    webView?.addJavascriptInterface(
      JsBridge(this, trackingUtils),
      jsInterfaceName
    )
    webView?.webChromeClient = object : WebChromeClient() {}
  }

  /**
   * Used for the first start and after each render-process crash. Since retryCount counts every
   * attempt, maxRetryCount 3 allows the first start plus two restarts, and the third crash exits.
   * Each teardown step of the old WebView is guarded separately, so one that throws cannot stop
   * the restart.
   */
  private fun startBook() {
    if (retryCount >= maxRetryCount) {
      exitReader(R.string.reader_failed_to_start_renderer_process)
      return
    }
    retryCount++
    webView?.apply {
      try {
        val parent = parent
        if (parent is ViewGroup) {
          parent.removeView(this@apply)
        }
      } catch (e: Throwable) {
      }
      try {
        settings.javaScriptEnabled = false
      } catch (e: Throwable) {
      }
      try {
        removeJavascriptInterface(jsInterfaceName)
      } catch (e: Throwable) {
      }
    }
    webView = null
    setupWebView()
    openBook()
  }

  /**
   * Draws edge to edge and hides the status and navigation bars, which reappear briefly on a
   * swipe. The insets controller needs the WebView, so without one this returns early.
   */
  private fun hideSystemUI() {
    val window = window ?: return
    val webView = webView ?: return
    WindowCompat.setDecorFitsSystemWindows(window, false)
    val controller = WindowInsetsControllerCompat(window, webView)
    controller.hide(WindowInsetsCompat.Type.systemBars())
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
  }

  /**
   * Calls the page's androidResponse with the reply as a JSON object literal; WebView calls must
   * run on the UI thread, so it is posted from the bridge thread.
   */
  private fun respondToReader(response: Map<String, Any?>) {
    mainHandler.post {
      webView?.evaluateJavascript("androidResponse(" + gson.toJson(response) + ")", null)
    }
  }

  /**
   * Creates the banner view for the current ad provider and adds it to the ad container; any other
   * provider gets no banner. Only listeners are set here, and loading happens in
   * updateFeaturesVisibility. Clicks are tracked in AdMob's onAdOpened and in Yandex's
   * onLeftApplication.
   */
  private fun setupBanner() {
    when (adsProvidersManager.currentProvider()) {
      AdsProvidersManager.Provider.ADMOB -> {
        val admobAdView = AdView(this).also { newAdView ->
          newAdView.adUnitId = getString(R.string.reader_banner_id)
          newAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.ADMOB,
                "Reader banner loaded"
              )
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.ADMOB,
                "Reader banner failed to load",
                errorCode = adError.code
              )
            }

            override fun onAdOpened() {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.ADMOB,
                "Reader banner clicked"
              )
              adsManager.trackAdClick(
                "banner",
                "admob",
                newAdView.adUnitId
              )
              trackingUtils.trackBannerClick("reader")
            }

            override fun onAdImpression() {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.ADMOB,
                "Reader banner impression"
              )
              trackingUtils.trackBannerImpression("reader")
            }

            override fun onAdClosed() {}
          }
        }
        this.admobAdView = admobAdView
        binding?.adContainer?.addView(admobAdView)
      }
      AdsProvidersManager.Provider.YANDEX -> {
        val yandexAdView = BannerAdView(this).also { newAdView ->
          val adUnitId = getString(R.string.yandex_reader_banner_id)
          newAdView.setAdUnitId(adUnitId)
          newAdView.setAdSize(AppActions.getYandexBannerSize(this))
          newAdView.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.YANDEX,
                "Reader banner loaded"
              )
            }

            override fun onAdFailedToLoad(error: AdRequestError) {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.YANDEX,
                "Reader banner failed to load",
                errorCode = error.code
              )
            }

            override fun onAdClicked() {
            }

            override fun onLeftApplication() {
              trackingUtils.logAdEvent(
                TrackingUtils.Provider.YANDEX,
                "Reader banner clicked"
              )
              adsManager.trackAdClick(
                "banner",
                "yandex",
                adUnitId
              )
              trackingUtils.trackBannerClick("reader")
            }

            override fun onReturnedToApplication() {}

            override fun onImpression(data: ImpressionData?) {}
          })
        }
        this.yandexAdView = yandexAdView
        binding?.adContainer?.addView(yandexAdView)
      }
      else -> {}
    }
  }

  /**
   * While the activity is finishing, the promo is postponed instead of shown; otherwise accepting
   * the dialog may run the post-purchase action when prefs enable it.
   */
  internal fun showPromoOnBookEnd() {
    if (isFinishing) {
      purchaseDialogsHelper.postponeBookEndPromo()
    } else {
      val dialog = purchaseDialogsHelper.createDialog(
        PurchaseDialogsHelper.Type.BOOK_ENDED,
        "Reader",
        user,
        false,
        book,
        object : PurchaseDialog.PurchaseListener {
          override fun onAccept() {
            if (prefUtils.isPostPurchaseActionEnabled()) {
              AppActions.runPostPurchaseAction("Reader", prefUtils, this@ReaderActivity)
            }
          }

          override fun onDecline() = Unit
        }
      )
      dialog?.show(supportFragmentManager, dialog.fragmentTag)
    }
  }

  /**
   * Reports the finish, then waits 3 s before the promo; because it runs on lifecycleScope, the
   * wait is cancelled if the activity is destroyed first.
   */
  private fun bookFinished() {
    // show on book end promo
    lifecycleScope.launch(Dispatchers.IO) {
      promoManager.onBookFinished(book.id)

      // delay the on book end promo, so the page had time to scroll
      delay(3000)

      withContext(Dispatchers.Main) {
        showPromoOnBookEnd()
      }
    }
  }

  /**
   * Posted so that a call from the bridge thread finishes on the UI thread.
   */
  private fun close() {
    mainHandler.post { finish() }
  }

  /**
   * Entry point for the page's RPC calls. WebView invokes rpcRequest on a background thread, so
   * the bridge reaches the activity only through a weak reference and all replies are posted. Each
   * request is JSON with name, seq and an optional payload, and each reply echoes seq and name so
   * the page can match it; close gets no reply.
   */
  private class JsBridge(activity: ReaderActivity, private val trackingUtils: TrackingUtils) {
    private val activityRef = WeakReference(activity)

    @JavascriptInterface
    fun rpcRequest(request: String) {
      val activity = activityRef.get() ?: return
      val jsonObject = activity.gson.fromJson(request, JsonObject::class.java)
      // Requests without a name or seq are dropped with no reply.
      val name = jsonObject.get("name")?.asString ?: return
      val seq = jsonObject.get("seq") ?: return
      val seqInt = seq.asInt

      if (name == "close") {
        activity.close()
        return
      }

      val payload = jsonObject.get("payload")?.asJsonObject
      val bookId = payload?.get("book")?.asString
      // Check if current bookId is same as sent by the reader JS
      val isCurrentBook = bookId == activity.book.id.toString()

      // A payload without a book field counts as another book, so its cache commands use the
      // global cache.
      Logger.debug(this, "Command: $name")
      val response: Map<String, Any?>? = when (name) {
        "ads_view" -> {
          // Page time is charged only when page, pageHeight and fontSize are all present, but the
          // allow answer is sent in every case.
          val page = payload?.get("page")?.asInt
          val pageHeight = payload?.get("pageHeight")?.asFloat
          val fontSize = payload?.get("fontSize")?.asFloat

          if (page != null && pageHeight != null && fontSize != null) {
            activity.pageRead(page, fontSize, pageHeight)
          }

          // In ad mode the next page is allowed while free seconds remain above zero; a denial
          // also opens the watch-ads overlay.
          val allowNextPage = activity.user.hasSubscription() || activity.book.isPurchased() || activity.allowNextPageInAdsMode()

          mapOf(
            "seq" to seqInt,
            "name" to name,
            "ok" to true,
            "payload" to mapOf(
              "allow" to allowNextPage
            )
          ).also {
            if (!allowNextPage) {
              // show ad overlay
              activity.showWatchAdsOverlayDialog()
            }
          }
        }
        "set_cache" -> {
          // A request without a key replies ok false; the value may be absent and is then written
          // as null.
          val key = payload?.get("key")?.asString
          val value = payload?.get("value")?.asString
          val ok = if (key != null) {
            activity.putValue(key, value, isCurrentBook)
          } else {
            false
          }

          mapOf(
            "seq" to seqInt,
            "name" to name,
            "ok" to ok
          )
        }
        "get_cache" -> {
          // A missing key or a missing value still replies ok true, with value null.
          val key = payload?.get("key")?.asString
          val value = if (key != null) {
            activity.getValue(key, isCurrentBook)
          } else {
            null
          }

          mapOf(
            "seq" to seqInt,
            "name" to name,
            "ok" to true,
            "payload" to mapOf(
              "value" to (value ?: JsonNull.INSTANCE)
            )
          )
        }
        "progress" -> {
          // progress may be JSON null; that, or a missing page or totalPages, ends in the ok false
          // reply.
          val progress = payload?.get("progress")?.takeIf { !it.isJsonNull }?.let {
            try {
              it.asDouble
            } catch (_: UnsupportedOperationException) {
              null
            }
          }
          val page = payload?.get("page")?.asInt
          val totalPages = payload?.get("totalPages")?.asInt
          if (progress != null && page != null && totalPages != null) {
            activity.saveProgress(progress, page)

            // The book counts as finished only when the page equals the total, e.g. 250 of 250;
            // 249 of 250 gives 0.996. A totalPages of 0 gives infinity or NaN, which never equals
            // 1.0. Each matching report triggers it again.
            val overUnderRatio = page.toDouble() / totalPages
            if (overUnderRatio == 1.0) {
              activity.bookFinished()
              trackingUtils.trackBookFinished(activity.book.id, BookSource.EBOOKS)
            }

            mapOf(
              "seq" to seqInt,
              "name" to name,
              "ok" to true
            )
          } else {
            null
          }
        }
        "images" -> {
          // Reports each image's pixel size by decoding it from the book archive; missing,
          // undecodable or unreachable images, including all of them when no book archive is open,
          // map to null.
          val images = payload?.get("images")?.asJsonArray
          val response = mutableMapOf<String, Any?>()
          images?.forEach {
            val image = it.asString
            val ok = activity.bookZipFile?.let { zf ->
              val entry = zf.getEntry(image)
              val `is` = entry?.let { zipEntry -> zf.openEntryStream(zipEntry) }
              `is`?.use {
                // decoding may throw, e.g. on OOM
                try {
                  val options = BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.ARGB_8888
                  }
                  val bmp = BitmapFactory.decodeStream(it, null, options)
                  if (bmp != null) {
                    response[image] = listOf(bmp.width, bmp.height)
                    true
                  } else {
                    false
                  }
                } catch (e: Throwable) {
                  false
                }
              } ?: false
            } ?: false

            if (!ok) {
              response[image] = JsonNull.INSTANCE
            }
          }
          mapOf(
            "seq" to seqInt,
            "name" to name,
            "ok" to true,
            "payload" to mapOf(
              "images" to response
            )
          )
        }
        "get" -> {
          // Returns a book archive entry as text decoded with the platform default charset; a
          // missing archive, uri or entry replies ok false with not_found.
          val zipFile = activity.bookZipFile
          val content: String? = if (zipFile != null) {
            val uri = payload?.get("uri")?.asString
            if (uri != null) {
              val entry = zipFile.getEntry(uri)
              val content = entry?.let { zipFile.readEntryBytes(it) }
              content?.let { String(it) }
            } else {
              null
            }
          } else {
            null
          }

          if (content != null) {
            mapOf(
              "seq" to seqInt,
              "name" to name,
              "ok" to true,
              "payload" to mapOf(
                "content" to content
              )
            )
          } else {
            mapOf(
              "seq" to seqInt,
              "name" to name,
              "ok" to false,
              "error" to "not_found"
            )
          }
        }
        "get_bookmarks" -> {
          // Blocks the bridge thread until stored bookmarks are read; a null list is sent as an
          // empty one.
          val bookmarks = activity.getBookmarks()

          mapOf(
            "seq" to seqInt,
            "name" to name,
            "ok" to true,
            "payload" to mapOf(
              "bookmarks" to (bookmarks?.map { it.toReaderJson() } ?: emptyList())
            )
          )
        }
        "set_bookmarks" -> {
          // Each element must be an object with a numeric progress, while id, name and data may be
          // absent. An empty array leaves stored bookmarks unchanged, and the reply is ok true
          // either way.
          val bookmarks = payload?.get("bookmarks")?.asJsonArray
          if (bookmarks != null) {
            val list = bookmarks.map {
              val bookmarkJson = it as JsonObject
              Bookmark.Builder()
                .id(bookmarkJson.get("id")?.asLong)
                .name(bookmarkJson.get("name")?.asString)
                .progress(bookmarkJson.get("progress").asDouble)
                .data(bookmarkJson.get("data")?.asString)
                .build()
            }
            if (list.isNotEmpty()) {
              activity.replaceBookmarks(list)
            }
          }

          mapOf(
            "seq" to seqInt,
            "name" to name,
            "ok" to true
          )
        }
        "ws_token" -> {
          // Fetches a token for the payload's book id, blocking the bridge thread. No connection,
          // a failed call, a null token or an expire_sec of 0 or less all end in ok false.
          payload?.get("book")?.asInt?.let { activity.getWsToken(it) }?.let {
            val token = it.token
            val expireSec = it.expireSec
            if (token != null && expireSec > 0) {
              mapOf(
                "seq" to seqInt,
                "name" to name,
                "ok" to true,
                "payload" to mapOf(
                  "token" to token,
                  "expire_sec" to expireSec
                )
              )
            } else {
              null
            }
          }
        }
        else -> null
      }
      // the token response is not logged
      Logger.debug(this, "Command response: " + if (name == "ws_token") "<hidden>" else response.toString())
      // Commands with no reply map, unknown names included, get ok false.
      activity.respondToReader(response ?: mapOf(
        "seq" to seqInt,
        "name" to name,
        "ok" to false
      ))
    }
  }

  private fun allowNextPageInAdsMode(): Boolean {
    return adsManager.freeSeconds() > 0
  }

  /**
   * Blocks the calling bridge thread until the connection check and API call return; returns null
   * when offline or when the call fails.
   */
  private fun getWsToken(bookId: Int): EpubTokenResponse? {
    return runBlocking(Dispatchers.IO) {
      if (!networkHelper.checkConnection(true)) {
        null
      } else {
        apiInterface.getEpubToken(bookId).getOrNull()
      }
    }
  }

  /**
   * Reads from the local cache for the current book and from the global cache otherwise; a missing
   * cache yields null.
   */
  private fun getValue(key: String, isCurrentBook: Boolean): Any? {
    return if (isCurrentBook) {
      localCache
    } else {
      globalCache
    }?.read(key)
  }

  /**
   * Unlike getValue, this needs both caches to exist, and onCreate creates them before any WebView
   * starts.
   */
  private fun putValue(key: String, value: Any?, isCurrentBook: Boolean): Boolean {
    return if (isCurrentBook) {
        localCache
    } else {
        globalCache
    }!!.write(key, value)
  }

  private fun getBookmarks(): List<Bookmark>? {
    return runBlocking(Dispatchers.IO) {
      bookmarksManager.getBookmarks(book.id)
    }
  }

  private fun replaceBookmarks(bookmarks: List<Bookmark>) {
    lifecycleScope.launch(Dispatchers.IO) {
      bookmarksManager.replaceBookmarks(book.id, bookmarks)
    }
  }

  /**
   * Feeds the engine page its content from the two ZIP archives and starts the reader once the
   * page has loaded. It also restarts the WebView through startBook when the render process dies.
   */
  private class ReaderWebViewClient(activity: ReaderActivity) : WebViewClientCompat() {
    private val activityRef = WeakReference(activity)
    private val readerResources = ReaderMimeTypes.getSingleton()
    /**
     * A CoroutineContext rather than a scope; runBlocking below uses it to run storage reads on IO
     * while the calling thread waits.
     */
    private val coroutineScope = SupervisorJob() + Dispatchers.IO

    /**
     * Sends initReader with the book id and a JSON options map. ads is always true, and wsAds is
     * added only in ad mode. pos comes from library progress; the stored page is added only when
     * the stored progress equals it exactly (for example, both 456789 millionths) and the page is
     * above 0.
     */
    override fun onPageFinished(view: WebView, url: String) {
      val activity = activityRef.get() ?: return
      val progress = activity.booksManager.getReadingProgress(activity.book.id) / 1000000.0
      val adsBased = activity.isAdsBased()
      val initMap = mutableMapOf<String, Any>(
        "ads" to true
      )
      if (adsBased) {
        initMap["wsAds"] = true
      }
      val cachedProgress: Double = runBlocking(coroutineScope) {
        activity.readerProgressStorage.getInt("${progressKey}_${activity.book.id}") / 1000000.0
      }
      initMap["pos"] = progress
      if (cachedProgress == progress) {
        val cachedPage = runBlocking(coroutineScope) {
          activity.readerProgressStorage.getInt("${pageKey}_${activity.book.id}")
        }
        if (cachedPage > 0) {
          initMap["page"] = cachedPage
        }
      }
      val initCommand = "javascript:(function() {" +
        "initReader('${activity.book.id}', ${Gson().toJson(initMap)});" +
        "})()"

      Logger.debug(this, "Reader init command: $initCommand")
      // A javascript: URL runs the snippet inside the loaded page.
      view.loadUrl(initCommand)
      activity.hideLoadingIndicator()
    }

    /**
     * Serves GET requests from the archives after stripping the leading slash: paths containing
     * OEBPS come from the book ZIP and all others from the engine ZIP. So /OEBPS/ch01.xhtml reads
     * entry OEBPS/ch01.xhtml of the book, and /index.html reads the engine's index.html. Ad mode
     * for OEBPS paths, a missing archive or entry, and non-GET requests fall back to default
     * handling.
     */
    override fun shouldInterceptRequest(
      view: WebView,
      request: WebResourceRequest
    ): WebResourceResponse? {
      val activity = activityRef.get() ?: return super.shouldInterceptRequest(view, request)

      if (request.method == "GET") {
        val rawPath = request.url.path ?: return super.shouldInterceptRequest(view, request)
        val path = rawPath.trimStart('/')

        val zipFile = if (path.contains("OEBPS")) {
          if (activity.isAdsBased()) {
            return super.shouldInterceptRequest(view, request)
          }
          activity.bookZipFile
        } else {
          activity.readerEngineZipFile
        } ?: return super.shouldInterceptRequest(view, request)

        val entry = zipFile.getEntry(path)
          ?: return super.shouldInterceptRequest(view, request)
        val `is` = zipFile.openEntryStream(entry)

        // The type comes from the path's extension, text/plain when the extension is unknown; text
        // types are declared as utf-8.
        val mimeType = ReaderMimeTypes.getFileExtensionFromUrl(path)
        val type = if (readerResources.hasExtension(mimeType))
          readerResources.getMimeTypeFromExtension(mimeType) else "text/plain"
        val encoding = if (type?.contains("text") == true) "utf-8" else null
        return WebResourceResponse(type, encoding, `is`)
      }
      return super.shouldInterceptRequest(view, request)
    }

    /**
     * Returning true tells WebView that the app handled the crash, so the app process is not
     * killed; startBook then builds a new WebView or exits after too many attempts.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
      val activity = activityRef.get() ?: return true
      activity.startBook()
      return true
    }
  }

  companion object {
    const val EXTRA_BOOK = "book"
    private const val jsInterfaceName = "android"
    const val readerManifestPath = "https://cdn.example/reader-bundle/version.json"
    const val readerFileName = "reader.zip"
    const val remoteReaderFileName = "remote.zip"
    private const val progressKey = "progress"
    private const val pageKey = "page"
    /**
     * Total WebView starts allowed, including the first one.
     */
    private const val maxRetryCount = 3

    /**
     * Returns the installed engine's version first and the bundled asset's version second, each
     * read from version.json and null when unreadable. If no engine is installed, both are null
     * and the asset is not read at all.
     */
    fun readVersions(context: Context): Pair<Version?, Version?> {
      val file = File(context.noBackupFilesDir, readerFileName)
      if (!file.exists()) {
        return Pair(null, null)
      }
      val packagedVersion: String? = try {
        val engineZipChannel = ChannelOpener.open(file).get() as SeekableChannel
        // Closing the zip file also closes its channel.
        val packageJsonBytes = ZipFile(engineZipChannel).use { engineZipFile ->
          engineZipFile.readEntryBytes(engineZipFile.getEntry("version.json")!!)
        }
        val packageJson =
          packageJsonBytes?.let { String(it) }
            ?.let { JSONObject(it) }
        packageJson?.getString("version")
      } catch (e: Throwable) {
        null
      }

      // The asset is copied to a temp file because the archive is opened here through a file
      // channel.
      val version = try {
        val file = File.createTempFile("reader", null)
        try {
          FileOutputStream(file).use { out ->
            context.assets.open(readerFileName).use {
              it.copyTo(out)
            }
          }
          val engineZipChannel = ChannelOpener.open(file).get() as SeekableChannel
          // Closing the zip file also closes its channel.
          val packageJsonBytes = ZipFile(engineZipChannel).use { engineZipFile ->
            engineZipFile.readEntryBytes(engineZipFile.getEntry("version.json")!!)
          }
          val packageJson =
            packageJsonBytes?.let { String(it) }
              ?.let { JSONObject(it) }
          packageJson?.getString("version")
        } finally {
          // The temporary copy is removed even when reading it fails.
          file.delete()
        }
      } catch (e: Throwable) {
        null
      }

      return Pair(
        packagedVersion?.let { Version(it) },
        version?.let { Version(it) }
      )
    }
  }
}
