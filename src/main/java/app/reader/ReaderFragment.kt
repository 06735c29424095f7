/*
 * Hosts a WebView-based book reader. It opens the book archive (through a decrypting channel for
 * purchased or subscriber books), installs the newest reader engine zip, and answers JSON RPC
 * calls that page scripts send through a JavaScript interface. onCreateView must run before the
 * WebView is built, because it opens the archives and caches the bridge reads; recreateWebView
 * then starts the reading session and background loading through ReaderTasks. The bridge runs off
 * the main thread, shares page-timing fields with the fragment under a lock on the fragment, and
 * posts its replies and bubble changes back through mainHandler. Ad banners, the free-time timer
 * and the info bubble follow subscription, purchase and remote config state.
 */
package app.reader

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.ads.AdProvider
import app.io.SeekableFileChannel
import app.ads.AdRequestFactory
import app.ads.AdsController
import app.ads.AdsViewListener
import app.ads.PlayerMode
import app.ads.ProviderChooser
import android.content.Context
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import anim.HideViewListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.bookmark.BookmarksSync
import app.bookmark.ProgressSyncManager
import app.billing.SubscriptionRepository
import app.billing.SubscriptionUtils
import app.player.listener.ReceiverDispatcher
import com.zenvivex.mirelia.databinding.ReaderFragmentBinding
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import app.catalog.PurchaseCatalog
import app.config.AppParams
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.reader.BrokenEpubException
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.AndroidEntryPoint
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import app.billing.SyncCoordinator
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import network.NetworkMonitor
import org.apache.commons.compress.archivers.zip.ZipFile
import org.json.JSONObject
import app.billing.ContentType
import app.stats.ReadingMode
import app.stats.StatsSender
import time.Clock
import app.billing.TrackingUtils
import app.billing.AppStartupManager
import app.billing.BillingManager
import app.billing.ConfigHelper
import app.billing.PreferenceStore
import app.billing.ProductType
import app.billing.PromoDialogManager
import app.billing.Logger2
import app.billing.hide
import app.billing.show
import version.AppVersion

/**
 * Implements AdsViewListener so that onShown and onHidden swap which ad container is visible. Most
 * fields fall into three groups: archives and channels opened in onCreateView and closed in
 * onDestroy, page-timing state that JsBridge reads and writes, and ad views created with each
 * view.
 */
@AndroidEntryPoint
class ReaderFragment : ReaderBaseFragment(), AdsViewListener {
    /**
     * Both ReaderCache instances use this name, one inside the book's cache directory and one in
     * the app cache directory, so the two files never clash.
     */
    private val cacheFileName = "cache.json"
    /**
     * Divisor in the ads_view seconds-per-page formula; onCreateView always resets it before use.
     */
    private var pageHeightScale: Double = 13.5
    /**
     * Used by JsBridge to parse requests and write responses, and handed to both caches; output
     * keeps nulls and is pretty-printed.
     */
    internal val gson: Gson =
        GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .create()
    /**
     * JsBridge methods run on a WebView background thread, so replies and bubble changes are
     * posted through this main-looper handler.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set to true once a stored banner height has been applied to the ad container in
     * onCreateView.
     */
    private val bannerHeightApplied = AtomicBoolean(false)
    /**
     * Registered in onResume and unregistered in onPause, so it receives profile broadcasts only
     * while the reader is resumed.
     */
    private val profileReceiver = ReceiverDispatcher(26, this)

    /**
     * The caller must set this before onCreate, or it is restored from the saved "book" JSON;
     * onCreate throws when neither is present.
     */
    var book: Book? = null
    /**
     * Start time of the page on screen now. A value of 0 means no page has been timed yet, which
     * blocks free-time charging on the first ads_view call.
     */
    internal var pageStartMillis: Long = 0
    internal var lastPage: Int = 0
    /**
     * Estimated reading time for one page, recomputed on every ads_view call; it caps the counted
     * time and is the base of the 5% threshold.
     */
    internal var msPerPage: Long = 0
    /**
     * Decrypting channel under epubZip. It is opened only for purchased or subscriber books, so
     * otherwise epubZip stays null and the get and images calls find nothing.
     */
    private var zipChannel: ArchiveChannel? = null
    internal var epubZip: ZipFile? = null
    /**
     * Points at noBackupFilesDir/reader.zip once unpackEngine has run with a context.
     */
    private var engineFile: File? = null
    internal var engineZip: ZipFile? = null
    /**
     * Raw file channel under engineZip; replaced together with engineZip when the view is
     * recreated.
     */
    private var engineChannel: java.nio.channels.FileChannel? = null
    /**
     * Closed and replaced each time recreateWebView gets past the restart limit with a book and a
     * context.
     */
    internal var readingSession: StatsSender? = null
    /**
     * View binding: null before onCreateView and after onDestroy, so every access goes through
     * safe calls.
     */
    internal var wrapper: ReaderFragmentBinding? = null
    /**
     * Used by set_cache and get_cache when the payload's book id matches this book; tempCache
     * handles any other id.
     */
    internal var persistentCache: ReaderCache? = null
    internal var tempCache: ReaderCache? = null
    internal var engineVersion: AppVersion? = null
    /**
     * Subscription state captured in onCreateView. shouldShowAds reads this value, and ads_view
     * compares it with the live state to notice a change.
     */
    internal var hasSubscription = false
    /**
     * While true, hideAdsBubble does nothing. updateAdsVisibility sets it when the bubble is first
     * shown, and both bubble click handlers clear it before hiding.
     */
    internal var isBubbleShowing: Boolean = false
    /**
     * Created in updateAdsVisibility when the bubble is shown. hideRunnable is the pending
     * auto-hide, which hideAdsBubble cancels.
     */
    internal var hideHandler: Handler? = null
    internal var hideRunnable: HideBubbleRunnable? = null
    private var admobBanner: AdView? = null
    private var yandexBanner: BannerAdView? = null
    /**
     * Replaced by each recreateWebView call and null after onDestroy; the bridge reply and the
     * window inset calls skip their work when it is null.
     */
    internal var webView: WebView? = null
    /**
     * Counts WebView creations since the last onCreateView; recreateWebView gives up once the
     * count reaches 3.
     */
    private var rendererRestarts = 0

    @Inject lateinit var purchaseDialogsHelper: PromoDialogManager
    @Inject lateinit var remoteBooksDataSource: PurchaseCatalog
    @Inject lateinit var adsManager: AdsController
    @Inject lateinit var booksManager: ProgressSyncManager
    @Inject lateinit var prefUtils: PreferenceStore
    @Inject lateinit var user: User
    @Inject lateinit var networkHelper: NetworkMonitor
    @Inject lateinit var apiInterface: ApiInterface
    @Inject lateinit var downloadHelper: DownloadManager
    @Inject lateinit var addFreeTimeButtonCounterHelper: SyncCoordinator
    @Inject lateinit var trackingUtils: TrackingUtils
    @Inject lateinit var subscriptionHelper: CurrentBookHelper
    @Inject lateinit var readerProgressStorage: AppParams
    @Inject lateinit var configHelper: ConfigHelper
    @Inject lateinit var bookmarksManager: BookmarksSync
    @Inject lateinit var firebaseHelper: AppStartupManager
    @Inject lateinit var adsProvidersManager: ProviderChooser
    @Inject lateinit var clock: Clock
    @Inject lateinit var inAppHelper: BillingManager
    @Inject lateinit var promoManager: SubscriptionRepository

    /**
     * These two AdsViewListener callbacks keep adContainer and amazonAdContainer from showing at
     * the same time; the other container is shown only when shouldShowAds is true.
     */
    override fun onShown() {
        wrapper?.amazonAdContainer?.hide()
        if (shouldShowAds()) {
            wrapper?.adContainer?.show()
        }
    }

    override fun onHidden() {
        wrapper?.adContainer?.hide()
        if (shouldShowAds()) {
            wrapper?.amazonAdContainer?.show()
        }
    }

    /**
     * Synchronized on the fragment, the same lock that ads_view and updateAdsVisibility take.
     * Example: with the bubble visible and isBubbleShowing false, the bubble fades to alpha 0 and
     * scale 0.4 over 400 ms.
     */
    @Synchronized
    internal fun hideAdsBubble() {
        if (isBubbleShowing) return

        val bubble = wrapper?.let { it.freeTimeBubble.root }
        if (bubble != null && bubble.visibility == View.VISIBLE) {
            bubble
                .animate()
                .alpha(0f)
                .scaleX(0.4f)
                .scaleY(0.4f)
                .setDuration(400)
                .setListener(HideViewListener(bubble, 1))
            // Cancelling the pending runnable stops the five-second auto-hide from firing on a
            // bubble that is already fading out.
            hideRunnable?.let { hideHandler?.removeCallbacks(it) }
            hideRunnable = null
        }
    }

    /**
     * Shows "failed to open: <reason>." as a short toast and pops the back stack. Does nothing
     * when the fragment has no context.
     */
    private fun showErrorAndClose(@StringRes messageResId: Int) {
        val ctx = context ?: return
        Toast
            .makeText(
                ctx,
                getString(R.string.reader_failed_to_open) +
                    ": " +
                    getString(messageResId) +
                    ".",
                Toast.LENGTH_SHORT
            ).show()
        parentFragmentManager.popBackStack()
    }

    /**
     * The field takes priority over saved state, so a book set before the fragment was added is
     * kept; the saved JSON is read only when the field is still null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        book =
            book
                ?: savedInstanceState?.getString("book")?.let { Book.fromJson2(it) }
                ?: throw RuntimeException("Book is missing")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root's layout_ attributes are not applied; the fragment
        // manager attaches the returned view.
        val view = layoutInflater.inflate(R.layout.reader_fragment, null, false)

        wrapper = ReaderFragmentBinding.bind(view)

        // Read once here. Later subscription changes are detected in ads_view by comparing against
        // this value.
        hasSubscription = user.isSubscribed()
        pageHeightScale = 13.5
        // Example: a tablet ends at 9.8 × 2 = 19.6 and a phone at 13.5 × 2 = 27.0. The reset above
        // keeps the doubling from compounding when onCreateView runs again.
        if (resources.getBoolean(R.bool.is_tablet)) {
            pageHeightScale = 9.8
        }
        pageHeightScale *= 2
        val book = book
        val ctx = context
        if (ctx == null) return null
        if (book == null) {
            showErrorAndClose(R.string.reader_error_book_missing)
            return null
        }
        // Both caches must exist before the WebView is created, because set_cache applies a
        // non-null assertion to whichever cache it picks.
        val cacheDir = book.getCacheFile(ctx)
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            showErrorAndClose(R.string.reader_failed_create_temp_dir)
            return null
        }
        // The persistent cache sits in the book's own cache directory and the temp cache in the
        // app cache directory, which any book can share; both are given mainHandler.
        persistentCache = ReaderCache(File(cacheDir, cacheFileName), gson, mainHandler)
        tempCache = ReaderCache(File(ctx.cacheDir, cacheFileName), gson, mainHandler)

        // The downloaded file is opened only for a subscriber or a purchased book; otherwise
        // epubZip stays null.
        if ((user.isSubscribed()) || book.isPurchased) {
            val downloadedFormat =
                book.findDownloadedFormat(ctx, booksManager, prefUtils)
            // With no downloaded format there is nothing to open, so the failure is recorded in
            // Crashlytics before the screen closes.
            if (downloadedFormat == null) {
                FirebaseCrashlytics.getInstance().recordException(RuntimeException("read: downloadedFormat cannot be null"))
                showErrorAndClose(R.string.reader_failed_to_open_archive)
                return null
            }
            val file = book.getFormatFile(downloadedFormat, ctx, booksManager, prefUtils)
            val adInfo =
                try {
                    // The file is opened here only to obtain the encryption details, and the
                    // RandomAccessFile is closed when use returns. Any exception, not only an IO
                    // error, is recorded as BrokenEpubException.
                    RandomAccessFile(file, "r").use {
                        SubscriptionUtils.openEncryptedBook(SeekableFileChannel(it), book, user, prefUtils)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(BrokenEpubException())
                    showErrorAndClose(R.string.reader_failed_to_open_archive)
                    return null
                }
            // The book archive is read through a decrypting channel
            epubZip?.close()
            zipChannel?.close()
            // Any archive from an earlier view on this fragment has just been closed. The new
            // channel is given a key built from the book id, preferences and user, plus the second
            // value returned by openEncryptedBook.
            zipChannel = ArchiveChannel(file, SubscriptionUtils.deriveKey(book.id, prefUtils, user), adInfo.getSecondValue())
            try {
                // The Commons Compress ZipFile reads through a seekable channel, so entries are
                // read from the decrypted stream without unpacking the book to disk.
                epubZip = ZipFile(zipChannel)
            } catch (e: IOException) {
                showErrorAndClose(R.string.reader_failed_to_open_archive)
                return null
            }
        }

        try {
            // Picks the newest engine and copies it to reader.zip; an IOException during the copy
            // closes the screen.
            unpackEngine()
        } catch (e: IOException) {
            showErrorAndClose(R.string.reader_failed_to_unpack_engine)
            return null
        }

        // unpackEngine leaves engineFile null only when there is no context, and that case has
        // already returned above.
        val engine = engineFile!!
        engineZip?.close()
        engineChannel?.close()
        engineChannel =
            try {
                // A missing or unreadable engine file is rethrown as a RuntimeException instead of
                // closing the screen with a toast.
                RandomAccessFile(engine, "r").channel
            } catch (e: IOException) {
                throw RuntimeException(e)
            }

        try {
            engineZip = ZipFile(engineChannel)
        } catch (e: IOException) {
            showErrorAndClose(R.string.reader_failed_to_unpack_engine)
            return null
        }

        // Tapping the bubble clears isBubbleShowing first, because hideAdsBubble returns early
        // while the flag is set.
        wrapper?.let { binding ->
            binding.freeTimeBubble.root.setOnClickListener {
                isBubbleShowing = false
                hideAdsBubble()
            }
        }
        wrapper?.let { binding ->
            binding.adsTimerLayout.addTimeButton.setOnClickListener {
                isBubbleShowing = false
                hideAdsBubble()
                adsManager.showRewarded(PlayerMode.READER, true)
            }
        }

        if (shouldShowAds()) {
            // A stored banner height is reused only when the provider chosen now matches the one
            // saved with it. Example: a stored ordinal of 1 applies only if selectProvider returns
            // AdProvider.values()[1]; an out-of-range ordinal gives null and never matches.
            val bannerHeight = prefUtils.getInt("reader_banner_height")
            if (bannerHeight > 0) {
                val lastProvider = prefUtils.getInt("last_reader_ads_provider")
                if (adsProvidersManager.selectProvider() == AdProvider.values().getOrNull(lastProvider)) {
                    wrapper?.let { binding ->
                        val bannerContainer = binding.adContainer
                        val params =
                            bannerContainer.layoutParams as ConstraintLayout.LayoutParams
                        params.height = bannerHeight
                        bannerHeightApplied.set(true)
                        bannerContainer.layoutParams = params
                    }
                }
            }
            // Falls back to the plain context when the fragment has no activity.
            val activity = activity ?: context
            activity?.let {
                // At most one banner is created, for the selected provider, and CUSTOM creates
                // none. The Yandex banner is sized here; the AdMob banner gets its size and first
                // load in updateAdsVisibility.
                when (adsProvidersManager.selectProvider()) {
                    AdProvider.ADMOB -> {
                        admobBanner = AdView(it)

                        admobBanner!!.adUnitId = getString(R.string.reader_banner_id)
                        admobBanner!!.adListener =
                            app.listeners.BannerAdListener(this, admobBanner!!, 2)
                        wrapper?.adContainer?.addView(admobBanner)
                    }
                    AdProvider.YANDEX -> {
                        val id = getString(R.string.yandex_reader_banner_id)
                        yandexBanner = BannerAdView(it)
                        yandexBanner!!.setAdUnitId(id)
                        yandexBanner!!.setAdSize(SubscriptionUtils.getBannerSize(it, true))
                        yandexBanner!!.setBannerAdEventListener(
                            app.listeners.BannerEventListener(this, id, yandexBanner, 0)
                        )
                        wrapper?.adContainer?.addView(yandexBanner)
                    }
                    AdProvider.CUSTOM -> Unit
                }
            }
            // Saves the current provider's ordinal, or 0 when no provider is chosen, for the match
            // check the next time the view is created.
            prefUtils.setInt(
                adsProvidersManager.selectProvider()?.ordinal ?: 0,
                "last_reader_ads_provider"
            )
        }

        // Resetting the count gives each new view its full allowance of renderer starts.
        rendererRestarts = 0
        recreateWebView()

        // The reading state sync runs on IO only when refreshConnectivity reports a connection.
        if (networkHelper.refreshConnectivity(false)) {
            lifecycleScope.launch(Dispatchers.IO) {
                ReaderTasks.syncReadingState(this@ReaderFragment)
            }
        }
        return wrapper?.root
    }

    /**
     * Tears down the WebView before dropping the binding. It then closes each zip before the
     * channel under it, followed by the reading session and both caches.
     */
    override fun onDestroy() {
        webView?.stopLoading()
        webView?.settings?.javaScriptEnabled = false
        webView?.removeJavascriptInterface("android")
        webView?.destroy()
        webView = null

        wrapper = null

        epubZip?.close()
        zipChannel?.close()
        engineZip?.close()
        engineChannel?.close()

        readingSession?.close()

        persistentCache?.close()
        tempCache?.close()

        super.onDestroy()
    }

    /**
     * Undoes what onResume set: the window fits system windows again, the hidden bars are shown
     * and the action bar returns. Nothing happens if there is no activity window or WebView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        activity?.window?.let { window ->
            webView?.let { view ->
                WindowCompat.setDecorFitsSystemWindows(window, true)
                val insController = WindowInsetsControllerCompat(window, view)
                // The same inset type mask that onResume hides.
                insController.show(519)
                (getActivity() as? AppCompatActivity)?.supportActionBar?.show()
            }
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume.
     */
    override fun onPause() {
        context?.let { ctx ->
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(profileReceiver)
        }
        super.onPause()
    }

    /**
     * Goes edge-to-edge and hides the system bars over the WebView, letting them appear briefly on
     * a swipe. It then refreshes ad visibility and the free-time timer before listening for
     * profile broadcasts.
     */
    override fun onResume() {
        super.onResume()
        activity?.window?.let { window ->
            webView?.let { view ->
                WindowCompat.setDecorFitsSystemWindows(window, false)
                val insController = WindowInsetsControllerCompat(window, view)
                insController.hide(519)
                insController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }

        updateAdsVisibility()
        updateAdsTimer()
        context?.let { ctx ->
            LocalBroadcastManager.getInstance(ctx).registerReceiver(
                profileReceiver,
                IntentFilter().apply {
                    addAction("user.profile_updated")
                    addAction("fsc")
                }
            )
        }
    }

    /**
     * Stores the book as JSON under "book", the key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        book?.let {
            outState.putString("book", it.toJson2())
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Holds the fragment through a weak reference, so the WebView's hold on the bridge does not
     * keep a destroyed fragment alive. Once the fragment or its book is gone, every request
     * returns silently.
     */
    class JsBridge(
        activity: ReaderFragment,
        private val trackingUtils: TrackingUtils
    ) {
        private val activityRef = WeakReference(activity)

        /**
         * A request is a JSON object with name, seq and an optional payload; one missing name or
         * seq is dropped with no reply. Each handled command builds a map that echoes seq and name
         * with ok, and a null result becomes ok false. Example: name get with seq 7 and a known
         * uri is answered with androidResponse carrying seq 7, ok true and the entry text as
         * payload.content.
         */
        @JavascriptInterface
        fun rpcRequest(msg: String?) {
            var response: Map<String, Any?>?
            val ref = activityRef.get() ?: return
            val book = ref.book ?: return
            val req = ref.gson.fromJson(msg, JsonObject::class.java)
            val name = req["name"]?.asString ?: return
            val seq = req["seq"]?.asInt ?: return
            // close only posts a bubble update and sends no reply.
            if (name == "close") {
                ref.mainHandler.post(HideBubbleRunnable(ref, 1))
                return
            }
            val payload = req["payload"]?.asJsonObject
            val bookId = payload?.get("book")?.asString
            // match compares the payload's book id, as text, with this book's id; it picks the
            // persistent cache for this book and the temp cache for any other.
            val match = bookId == book.id.toString()
            Logger2.logInfo(this, "Command: $name")
            response =
                when (name) {
                    "get_bookmarks" -> {
                        // Blocks the bridge thread until the bookmarks load on IO; a null list is
                        // sent as an empty array.
                        val list = runBlocking(Dispatchers.IO) { ReaderTasks.getBookmarks(ref) }
                        val mapBookmarks = list?.map { it.toMap() } ?: listOf()
                        mapOf("seq" to seq, "name" to name, "ok" to true, "payload" to mapOf("bookmarks" to mapBookmarks))
                    }
                    "ws_token" -> {
                        // The book id is read as a number here, unlike the text comparison for
                        // match. A reply is built only for a non-null token with a positive
                        // lifetime; otherwise the default failure reply is sent.
                        val id = payload?.get("book")?.asInt
                        var resp: Map<String, Any?>? = null
                        if (id != null) {
                            runBlocking(Dispatchers.IO) { ReaderTasks.getEpubToken(ref, id) }?.let {
                                val token: String? = it.token
                                val sec: Int = it.expireSec
                                if (token != null && sec > 0) {
                                    resp = mapOf("seq" to seq, "name" to name, "ok" to true, "payload" to mapOf("token" to token, "expire_sec" to sec))
                                }
                            }
                        }
                        resp
                    }
                    "images" -> {
                        // LinkedHashMap keeps the reply in the order the paths were requested.
                        val payloads = LinkedHashMap<String, Any?>()
                        // Each image is fully decoded just to measure it. Example: a request for
                        // a.png and missing.png gives a.png as [width, height] and missing.png as
                        // null; a read error or an undecodable file also gives null.
                        payload?.get("images")?.asJsonArray?.forEach { imageEl ->
                            val image = imageEl.asString
                            val ok =
                                ref.epubZip?.let {
                                    // With no open archive, as for a book that is neither
                                    // purchased nor read by a subscriber, every image comes back
                                    // null.
                                    val imageEntry = it.getEntry(image) ?: return@let false
                                    val imageStream =
                                        try {
                                            it.getInputStream(imageEntry)
                                        } catch (e: IOException) {
                                            null
                                        } ?: return@let false

                                    imageStream.use {
                                        val bitmap =
                                            runCatching {
                                                BitmapFactory.decodeStream(
                                                    it,
                                                    null,
                                                    BitmapFactory.Options().apply {
                                                        inPreferredConfig = Bitmap.Config.ARGB_8888
                                                    }
                                                )
                                            }.getOrNull()

                                        if (bitmap != null) {
                                            payloads[image] = listOf(bitmap.width, bitmap.height)
                                            return@let true
                                        }
                                    }

                                    false
                                } ?: false
                            if (!ok) {
                                payloads[image] = JsonNull.INSTANCE
                            }
                        }
                        mapOf("seq" to seq, "name" to name, "ok" to true, "payload" to mapOf("images" to payloads))
                    }
                    "progress" -> {
                        // An explicit JSON null is treated as missing progress, which leads to the
                        // failure reply.
                        val progress: Double? = try {
                            payload?.get("progress")?.takeIf { !it.isJsonNull }?.asDouble
                        } catch (e: UnsupportedOperationException) {
                            null
                        }
                        val page = payload?.get("page")?.asInt
                        val totalPages = payload?.get("totalPages")?.asInt
                        if (progress != null && page != null && totalPages != null) {
                            // Progress is stored as millionths: 0.4237 becomes 423700. It is saved
                            // through ReaderTasks on IO and also passed at once to booksManager
                            // with the current time.
                            ref.book?.let { book ->
                                val progressLong = (progress * 1000000).toInt()
                                ref.lifecycleScope.launch(Dispatchers.IO) {
                                    ReaderTasks.saveProgress(ref, book, progressLong, page)
                                }
                                ref.booksManager.recordProgress(book.id, progressLong, System.currentTimeMillis(), true)
                            }
                            // Example: page 250 of 250 gives exactly 1.0, which marks the book
                            // finished and logs the finish event. A totalPages of 0 gives infinity
                            // or NaN, so the book is never marked finished.
                            val percentage = page.toDouble() / totalPages
                            if (percentage == 1.0) {
                                ref.lifecycleScope.launch(Dispatchers.IO) { ReaderTasks.markFinished(ref) }
                                trackingUtils.logBookFinished(book.id, ProductType.EBOOKS)
                            }
                            mapOf("seq" to seq, "name" to name, "ok" to true)
                        } else {
                            null
                        }
                    }
                    "set_bookmarks" -> {
                        // Each element must be an object with a numeric progress; id, name and
                        // data may be missing. An empty array saves nothing, but the reply is
                        // still ok true.
                        payload?.get("bookmarks")?.asJsonArray?.let { array ->
                            val bookmarks =
                                array.map { element ->
                                    val item: JsonObject = element as JsonObject
                                    val id: Long? = item["id"]?.asLong
                                    val title: String? = item["name"]?.asString
                                    val percent: Double = item["progress"].asDouble
                                    val data: String? = item["data"]?.asString
                                    Bookmark().apply {
                                        this.id = id
                                        this.progress = percent
                                        this.name = title
                                        this.data = data
                                    }
                                }
                            if (bookmarks.isNotEmpty()) {
                                ref.lifecycleScope.launch(Dispatchers.IO) {
                                    ReaderTasks.saveBookmarks(
                                        ref,
                                        bookmarks
                                    )
                                }
                            }
                        }
                        mapOf("seq" to seq, "name" to name, "ok" to true)
                    }
                    "ads_view" -> {
                        // Sent for each page view with the page number, page height and font size.
                        // The whole timing update runs under the fragment lock, which
                        // updateAdsVisibility and hideAdsBubble also take.
                        val page = payload?.get("page")?.asInt
                        val pageHeight = payload?.get("pageHeight")?.asFloat
                        val fontSize = payload?.get("fontSize")?.asFloat
                        if (page != null && pageHeight != null && fontSize != null) {
                            synchronized(ref) {
                                ref.book?.let { book ->
                                    val now = System.currentTimeMillis()
                                    val msPerPage = ref.msPerPage
                                    // Time is charged only after an earlier page was timed and the
                                    // page has changed. Example: with msPerPage at 3000, 4200 ms
                                    // on the page is capped to 3000 ms, passes the 150 ms
                                    // threshold and consumes 3 free seconds when ads are shown.
                                    if ((msPerPage > 0) && (ref.pageStartMillis > 0) && (page != ref.lastPage)) {
                                        val timeOnPage = minOf(now - ref.pageStartMillis, msPerPage)
                                        // Pages left almost at once are not counted
                                        if (timeOnPage > (ref.msPerPage * 0.05).toLong()) {
                                            val seconds = TimeUnit.MILLISECONDS.toSeconds(timeOnPage)
                                            val showAds = ref.shouldShowAds()
                                            ref.readingSession?.sendProgress(book.id, 1f, false, showAds)
                                            if (showAds) {
                                                ref.adsManager.consumeFreeSeconds(
                                                    seconds.toInt(),
                                                    PlayerMode.READER
                                                )
                                            }
                                        }
                                    }
                                    // Uses the new page's metrics for the next charge. Example on
                                    // a phone: pageHeight 1620 and fontSize 20 give 1620 / 27 / 20
                                    // × 1000 = 3000 ms.
                                    ref.msPerPage =
                                        (pageHeight / ref.pageHeightScale / fontSize * 1000).toLong()
                                    // The start time moves only when the page changes, so repeated
                                    // reports of the same page keep counting toward the cap.
                                    if (page != ref.lastPage) {
                                        ref.pageStartMillis = now
                                        ref.lastPage = page
                                    }
                                    if (!book.isPurchased) {
                                        // When the live subscription state differs from the value
                                        // captured in onCreateView, a HideBubbleRunnable is posted
                                        // to the main thread.
                                        if ((ref.hasSubscription) != (ref.user.isSubscribed())) {
                                            ref.mainHandler.post(HideBubbleRunnable(ref, 1))
                                        }
                                    }
                                }
                            }
                        }

                        // allow tells the page whether reading may continue. It is computed
                        // outside the lock from live state, not from the hasSubscription value.
                        val allow = ref.user.isSubscribed() ||
                            book.isPurchased ||
                            ref.adsManager.getFreeSeconds() > 0
                        val response =
                            mapOf(
                                "seq" to seq,
                                "name" to name,
                                "ok" to true,
                                "payload" to mapOf("allow" to allow)
                            )
                        // For a blocked book that is neither purchased nor free, with ads enabled
                        // and no free seconds left, a HideBubbleRunnable with argument 0 is also
                        // posted.
                        if (!allow && !ref.user.isSubscribed()) {
                            val current = ref.book
                            if (current?.isPurchased != true &&
                                current?.isFree() != true &&
                                ref.configHelper.adsEnabled &&
                                ref.adsManager.getFreeSeconds() <= 0
                            ) {
                                ref.mainHandler.post(HideBubbleRunnable(ref, 0))
                            }
                        }
                        response
                    }
                    "get" -> {
                        // Returns an archive entry as UTF-8 text. A missing archive, payload, uri
                        // or entry, or an IO error, gives ok false with error not_found.
                        val zip = ref.epubZip
                        val content =
                            if (zip != null && payload != null) {
                                payload.get("uri")?.asString?.let { uri ->
                                    try {
                                        zip.getEntry(uri)?.let { zip.getInputStream(it).use { input -> String(input.readBytes(), Charsets.UTF_8) } }
                                    } catch (e: IOException) {
                                        null
                                    }
                                }
                            } else {
                                null
                            }
                        if (content != null) {
                            mapOf("seq" to seq, "name" to name, "ok" to true, "payload" to mapOf("content" to content))
                        } else {
                            mapOf("seq" to seq, "name" to name, "ok" to false, "error" to "not_found")
                        }
                    }
                    "set_cache" -> {
                        // A null value is stored as null; only a missing key makes ok false.
                        val key = payload?.get("key")?.asString
                        val value = payload?.get("value")?.asString
                        var ok = false
                        if (key != null) {
                            (if (match) ref.persistentCache else ref.tempCache)!!.put(key, value)
                            ok = true
                        }
                        mapOf("seq" to seq, "name" to name, "ok" to ok)
                    }
                    "get_cache" -> {
                        // Looks the key up in the values map of the chosen cache.
                        val value =
                            payload?.get("key")?.asString?.let { key ->
                                val cache = if (match) ref.persistentCache else ref.tempCache
                                cache?.let { it.values[key] }
                            }
                        // A missing value is sent as JSON null
                        val response =
                            mapOf(
                                "seq" to seq,
                                "name" to name,
                                "ok" to true,
                                "payload" to mapOf("value" to (value ?: JsonNull.INSTANCE))
                            )
                        response
                    }
                    else -> null
                }

            Logger2.logInfo(this, "Command response: $response")

            // Unknown command names and handlers that produced null both end up here.
            if (response == null) {
                response = mapOf("seq" to seq, "name" to name, "ok" to false)
            }

            // evaluateJavascript must run on the WebView's thread, so the call to the page's
            // androidResponse function is posted. It is skipped if the WebView is gone by the time
            // the post runs.
            ref.mainHandler.post { ref.webView?.evaluateJavascript("androidResponse(" + ref.gson.toJson(response) + ")", null) }
        }
    }

    companion object {
        val TAG: String = ReaderFragment::class.java.simpleName

        /**
         * Returns the version of the installed reader engine and the version bundled in the assets;
         * both are null when no engine is installed yet.
         */
        fun readEngineVersions(context: Context): Pair<AppVersion?, AppVersion?> {
            // When reader.zip is absent this returns at once without reading the bundled asset, so
            // a first launch reports no bundled version either.
            val engineFile = File(context.noBackupFilesDir, "reader.zip")
            if (!engineFile.exists()) {
                return Pair(null, null)
            }
            // Any failure, such as a missing version.json entry or bad JSON, yields null instead
            // of an exception.
            val currentVersion: String? =
                try {
                    RandomAccessFile(engineFile, "r").use { raf ->
                        ZipFile(raf.channel).use { zip ->
                            val bytes = zip.getInputStream(zip.getEntry("version.json")!!).use { it.readBytes() }
                            if (bytes != null) JSONObject(String(bytes, Charsets.UTF_8)).getString("version") else null
                        }
                    }
                } catch (e: Throwable) {
                    null
                }
            val bundledVersion: String? =
                try {
                    // The asset is copied to a temp file because ZipFile needs a seekable channel,
                    // which an asset stream cannot provide. The copy is deleted in finally whether
                    // or not parsing succeeds.
                    val tempFile = File.createTempFile("reader", null, null)
                    try {
                        FileOutputStream(tempFile).use { output ->
                            context.assets.open("reader.zip").use { it.copyTo(output) }
                        }
                        RandomAccessFile(tempFile, "r").use { raf ->
                            ZipFile(raf.channel).use { zip ->
                                val bytes = zip.getInputStream(zip.getEntry("version.json")!!).use { it.readBytes() }
                                if (bytes != null) JSONObject(String(bytes, Charsets.UTF_8)).getString("version") else null
                            }
                        }
                    } finally {
                        try {
                            tempFile.delete()
                        } catch (e: Throwable) {
                        }
                    }
                } catch (e: Throwable) {
                    null
                }
            val current = currentVersion?.let { AppVersion(it) }
            val bundled = bundledVersion?.let { AppVersion(it) }
            return Pair(current, bundled)
        }
    }

    /**
     * Each call counts as one renderer start. Example: onCreateView resets the count to 0, the
     * first call makes it 1, a second makes it 2, and a third reaches 3, closes the screen and
     * builds nothing.
     */
    internal fun recreateWebView() {
        rendererRestarts++
        if (rendererRestarts >= 3) {
            showErrorAndClose(R.string.reader_failed_to_start_renderer_process)
            return
        }
        // Each teardown step has its own try, so a failure in one step does not skip the others.
        webView?.let { webView ->
            try {
                (webView.parent as? ViewGroup)?.removeView(webView)
            } catch (e: Throwable) {
            }
            try {
                webView.settings.javaScriptEnabled = false
            } catch (e: Throwable) {
            }
            try {
                webView.removeJavascriptInterface("android")
            } catch (e: Throwable) {
            }
            try {
                webView.destroy()
            } catch (e: Throwable) {
            }
        }
        webView = null
        context?.let {
            // Inserted at index 0 so it sits beneath the other children, constrained between the
            // top ad container and the timer bar, and left hidden until something else shows it.
            val webView = WebView(it)
            val lp =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
            lp.bottomToTop = R.id.ads_timer_layout
            lp.topToBottom = R.id.amazon_ad_container

            webView.hide()
            wrapper?.root?.addView(webView, 0, lp)
            this.webView = webView

            webView.settings?.apply {
                javaScriptEnabled = true
                allowContentAccess = true
                allowFileAccess = true
                domStorageEnabled = true
                databaseEnabled = true
            }

            this.webView?.let { view ->
                view.webViewClient = ReaderWebViewClient(this)
                // The name "android" must match the removals in onDestroy and in the teardown
                // above; page scripts reach the bridge as android.rpcRequest.
                view.addJavascriptInterface(JsBridge(this, trackingUtils), "android")
                view.setWebChromeClient(ReaderChromeClient())
            }
        }

        // Without a book nothing is loaded. Purchased or subscriber reading is reported as
        // ReadingMode.AUDIO and anything else as ADS, and the first sendProgress passes true for
        // the AUDIO case.
        book?.let { book ->
            val contentType =
                if (book.isPurchased || user.isSubscribed()) {
                    ReadingMode.AUDIO
                } else {
                    ReadingMode.ADS
                }

            // With no context, the reading session and loading are skipped even though the old
            // WebView has already been torn down.
            val ctx = context ?: return
            // The old session is closed first so only one sender reports for the fragment; each
            // sender gets its own IO scope.
            readingSession?.close()
            readingSession =
                StatsSender.createStatsSender(
                    contentType,
                    ctx,
                    user,
                    apiInterface,
                    networkHelper,
                    CoroutineScope(SupervisorJob() + Dispatchers.IO)
                ).apply {
                    sendProgress(book.id, 1f, true, contentType == ReadingMode.AUDIO)
                }
            // prepareBook and restoreProgress are launched separately and can finish in either
            // order.
            lifecycleScope.launch(Dispatchers.IO) {
                ReaderTasks.prepareBook(this@ReaderFragment, book)
            }
            lifecycleScope.launch(Dispatchers.IO) {
                ReaderTasks.restoreProgress(this@ReaderFragment, book)
            }
            // When ads are shown, code insertion waits for runAfterAd on IO; otherwise it runs at
            // once on the calling thread.
            val setupCodeInsertion: () -> Unit = { ReaderTasks.insertCode(this, book) }
            if (shouldShowAds() && user.shouldShowAds()) {
                lifecycleScope.launch(Dispatchers.IO) {
                    ReaderTasks.runAfterAd(
                        this@ReaderFragment,
                        setupCodeInsertion
                    )
                }
            } else {
                setupCodeInsertion()
            }
        }
    }

    /**
     * Uses the hasSubscription value captured in onCreateView, not live user state. Example: a
     * purchased book, or a user who was a subscriber when the view was created, gives false.
     */
    fun shouldShowAds(): Boolean = !(book?.isPurchased ?: false) && !hasSubscription

    /**
     * Splits the free seconds into whole minutes and leftover seconds; the four ranges then pick
     * the text and icon.
     */
    fun updateAdsTimer() {
        val adTimer = adsManager.getFreeSeconds()
        val min = adTimer / 60
        val sec = adTimer % 60
        val timerText: String
        @DrawableRes
        val imageId: Int
        // Examples: 754 s is over ten minutes, 300 s shows 5 minutes, and 0 s shows the "right
        // now" text. Anything from 1 to 119 s shows the whole time in seconds.
        if (min > 10) {
            timerText = getString(R.string.ads_in_format, resources.getQuantityString(R.plurals.minutes, min, min))
            imageId = R.drawable.ic_ads_many
        } else if (min >= 2) {
            timerText = getString(R.string.ads_in_format, resources.getQuantityString(R.plurals.minutes, min, min))
            imageId = R.drawable.ic_ads_10
        } else if (min == 0 && sec == 0) {
            timerText = getString(R.string.ads_right_now)
            imageId = R.drawable.ic_ads_0
        } else {
            timerText = getString(R.string.ads_in_format, resources.getQuantityString(R.plurals.seconds, adTimer, adTimer))
            imageId = R.drawable.ic_ads_2
        }
        wrapper?.adsTimerLayout?.timerText?.text = timerText
        // The button always offers ten minutes, whatever time remains.
        wrapper?.adsTimerLayout?.addTimeButton?.text =
            getString(R.string.add_time, resources.getQuantityString(R.plurals.minutes, 10, 10))
        wrapper?.adsTimerLayout?.addTimeButton
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_watch_ads, 0, 0, 0)
        wrapper?.adsTimerLayout?.timerIcon?.setImageResource(imageId)
    }

    /**
     * Chooses among three engines, the installed reader.zip, the downloaded remote.zip in
     * noBackupFilesDir and the bundled asset, and writes the winner to reader.zip. engineVersion
     * ends as the version of the engine left installed.
     */
    private fun unpackEngine() {
        val ctx = context ?: return
        val engineFile = File(ctx.noBackupFilesDir, "reader.zip")
        val externalEngineFile = File(ctx.noBackupFilesDir, "remote.zip")
        val (current, internal) = readEngineVersions(ctx)
        engineVersion = current

        val remote: AppVersion? =
            if (externalEngineFile.exists()) {
                val remote: String? =
                    try {
                        RandomAccessFile(externalEngineFile, "r").use { raf ->
                            ZipFile(raf.channel).use { zip ->
                                val bytes = zip.getInputStream(zip.getEntry("version.json")!!).use { it.readBytes() }
                                if (bytes != null) JSONObject(String(bytes, Charsets.UTF_8)).getString("version") else null
                            }
                        }
                    } catch (e: Throwable) {
                        null
                    }
                remote?.let { AppVersion(it) }
            } else {
                null
            }

        // The newest of the bundled, downloaded and installed engines wins
        val version = listOfNotNull(internal, remote, current).maxOrNull()
        var unpackInternal = false
        var unpackExternal = true
        // Ties go to the earlier list entry, so equal bundled and downloaded versions reinstall
        // the bundled one. Example: bundled 1.2, downloaded 1.5 and installed 1.3 copies
        // remote.zip; bundled 1.2 and installed 1.4 with no download leaves reader.zip alone; with
        // no readable version the bundled zip is unpacked.
        if (version != internal && version != null) {
            if (version != remote) {
                if (version == current) {
                    unpackExternal = false
                } else {
                    unpackInternal = true
                }
            }
        } else {
            unpackExternal = false
            unpackInternal = true
        }

        if (unpackInternal) {
            FileOutputStream(engineFile).use { output ->
                ctx.assets.open("reader.zip").use {
                    it.copyTo(output)
                }
            }
            this.engineVersion = internal
        }

        if (unpackExternal) {
            // An empty remote.zip is not copied, which leaves reader.zip and engineVersion
            // unchanged.
            if (externalEngineFile.length() > 0) {
                externalEngineFile.copyTo(engineFile, overwrite = true)
                engineVersion = remote
            }
        }
        this.engineFile = engineFile
    }

    /**
     * Has three outcomes. Ads-free (subscriber, purchased or free book) hides the bubble, timer
     * and banner; ads enabled shows the timer, possibly the one-time bubble, and the banner; ads
     * disabled hides all three.
     */
    fun updateAdsVisibility() {
        val activity = activity ?: return

        val adsFree =
            user.isSubscribed() || book?.isPurchased == true || book?.isFree() == true

        if (!adsFree && configHelper.adsEnabled) {
            synchronized(this) {
                wrapper?.let { it.adsTimerLayout.root.visibility = View.VISIBLE }
                if (firebaseHelper.config.getBoolean("show_ads_info_bubble")) {
                    // The preference is written before the animation starts, so the bubble appears
                    // at most once while preferences last, even if the animation never ends.
                    if (!prefUtils.getBoolean("pref_bubble_shown")) {
                        isBubbleShowing = true
                        prefUtils.setBoolean("pref_bubble_shown", true)
                        val bubble =
                            wrapper?.let { it.freeTimeBubble.root }?.apply {
                                // Starts from the alpha and scale that hideAdsBubble animates to,
                                // so showing and hiding mirror each other.
                                alpha = 0f
                                scaleX = 0.4f
                                scaleY = 0.4f
                                visibility = View.VISIBLE
                            }
                        hideHandler = Handler(Looper.getMainLooper())
                        bubble
                            ?.animate()
                            ?.alpha(1.0f)
                            ?.scaleX(1.0f)
                            ?.scaleY(1.0f)
                            ?.setDuration(400)
                            ?.setListener(
                                object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        // The bubble stays for five seconds, then hides itself.
                                        hideRunnable = HideBubbleRunnable(this@ReaderFragment, 2).also {
                                            hideHandler?.postDelayed(it, 5000)
                                        }
                                    }
                                }
                            )
                    } else {
                        hideAdsBubble()
                    }
                }
            }
        } else {
            hideAdsBubble()
            wrapper?.let { it.adsTimerLayout.root.visibility = View.GONE }
        }

        if (adsFree) {
            wrapper?.let { it.adContainer.visibility = View.GONE }
        } else if (configHelper.adsEnabled) {
            wrapper?.let { it.adContainer.visibility = View.VISIBLE }
            val adView = admobBanner
            if (adView != null) {
                // An AdMob banner accepts its size only once, so it is sized and loaded only on
                // the first pass and left alone on later resumes. A Yandex banner, sized in
                // onCreateView, is asked to load on every call.
                if (adView.adSize == null) {
                    adView.setAdSize(SubscriptionUtils.getAdSize(activity))
                    adView.loadAd(AdRequestFactory.createAdRequest(trackingUtils))
                }
            } else {
                yandexBanner?.loadAd(AdRequest.Builder().build())
            }
        } else {
            wrapper?.let { it.adContainer.visibility = View.GONE }
        }
    }
}
