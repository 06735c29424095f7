/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs each add a root fragment to one
 * container, a round player button showing the current book's cover, and an overlay shown while a
 * rewarded ad loads. Intents arrive through onCreate, onNewIntent and onResume and are routed
 * through the injected Navigator. Web reward links are checked by a SHA-256 signature before free
 * listening seconds are granted. Most fragment changes depend on the mIsResumed flag: a player pop
 * requested while the activity is not resumed is deferred and replayed on resume. Startup also
 * sets remote-config defaults, starts background catalog updates, checks consent and runs
 * OS-upgrade download checks.
 */
package com.zenvivex.mirelia.ui

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.billing.AdTrigger
import app.ads.AdsController
import app.ads.FabPlacement
import app.ads.PlayerMode
import app.bookmark.ProgressSyncManager
import app.browse.CatalogTabsFragment
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ActivityBaseBinding
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.shared.ImageType
import com.appsflyer.AppsFlyerLib
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentInformation
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import com.google.android.material.navigation.NavigationBarView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.my.target.common.MyTargetPrivacy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.ui.callbacks.ScreenEventListener
import common.OutlineProvider
import app.stats.NetworkStateListener
import dagger.hilt.android.AndroidEntryPoint
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import app.browse.GenreAdapter
import app.catalog.LocalCollection
import app.catalog.FavoritesDataSource
import app.ui.fragment.EnergySavingDialog
import helpers.AdCallbacksWrapper
import app.billing.AppStartupManager
import app.billing.BillingManager
import helpers.DataSourceHolder
import helpers.downloadedFiles
import helpers.encryptedFiles
import helpers.getCurrentTimeMillis
import android.text.Spanned
import app.network.IncidentStatusChecker
import app.billing.ImageSelector
import app.billing.Logger2
import app.billing.Navigator
import app.billing.PreferenceStore
import app.billing.ContentType
import app.billing.PromoDialogManager
import app.billing.TrackingUtils
import app.billing.SubscriptionUtils
import app.billing.hide
import app.billing.show
import java.io.BufferedReader
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.PromoListener
import app.ui.callbacks.ActivityBroadcastReceiver
import app.ui.callbacks.ActivityFragmentCallbacks
import app.ui.callbacks.BookIntentReceiver
import app.ui.callbacks.ConsentFormCallback
import app.ui.callbacks.ConsentUpdateListener
import app.ui.callbacks.updateAppResumeSubscription
import app.mybooks.MyBooksFragment
import network.NetworkMonitor
import app.noteworthy.NoteworthyFragment2
import app.chapters.PlayerFragment
import app.login.ProfileFragment
import app.reader.ReaderFragment
import search.SearchFragment
import time.Clock
import transformations.CircleCropTransformation
import transformations.SquareCropTransformation

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(),
    NavigationBarView.OnItemSelectedListener,
    ProviderInstaller.ProviderInstallListener {

    /**
     * Created in onCreate and set to null in onDestroy; code that may run later (image callbacks,
     * inset listeners) uses safe calls, while code that only runs between those two points uses
     * !!.
     */
    var binding: ActivityBaseBinding? = null

    @Inject
    lateinit var user: User

    @Inject
    lateinit var apiInterface: ApiInterface

    @Inject
    lateinit var appConfig: BillingManager

    @Inject
    lateinit var networkHelper: NetworkMonitor

    @Inject
    lateinit var currentBookHelper: CurrentBookHelper

    @Inject
    lateinit var prefUtils: PreferenceStore

    /**
     * Built with this activity at construction time; onCreate uses it to start catalog, author and
     * news updates and, after an OS upgrade, to remove downloaded books.
     */
    val bookRepository = DataSourceHolder(this)

    @Inject
    lateinit var downloadedBooksDataSource: LocalCollection

    @Inject
    lateinit var booksManager: ProgressSyncManager

    @Inject
    lateinit var favoritesDataSource: FavoritesDataSource

    @Inject
    lateinit var router: Navigator

    @Inject
    lateinit var purchaseDialogsHelper: PromoDialogManager

    @Inject
    lateinit var clock: Clock

    /**
     * True between resume and pause or state saving; onCreate also sets it early.
     * popPlayerFragment reads it to decide whether a back stack change can happen now or must
     * wait.
     */
    var mIsResumed: Boolean = false
    val mainHandler = Handler(Looper.getMainLooper())

    @Inject
    lateinit var adsManager: AdsController

    /**
     * Listens for "playerBookChanged" through the local broadcast manager for the whole activity
     * lifetime: registered in onCreate, unregistered in onDestroy.
     */
    val playerBookChangedReceiver = BookIntentReceiver(this)

    /**
     * These three receivers are registered in onResume for the player token and "ads_opened"
     * actions and unregistered in onPause, so they only react while the activity is in the
     * foreground.
     */
    val tokensLoadingReceiver2 = ActivityBroadcastReceiver(this, 2)
    val tokensLoadedReceiver2 = ActivityBroadcastReceiver(this, 1)
    val adsOpenedReceiver2 = ActivityBroadcastReceiver(this, 0)

    @Inject
    lateinit var firebaseHelper: AppStartupManager

    @Inject
    lateinit var trackingUtils: TrackingUtils

    @Inject
    lateinit var playerHelper: GenreAdapter

    /**
     * Set when the Play services recovery dialog started by onProviderInstallFailed returns
     * (request code 9039); onPostResume then retries the provider install once and clears it.
     */
    var safetyNetCheckPending = false
    /**
     * Set by popPlayerFragment when it is called while not resumed; onResume and onResumeFragments
     * replay the pop and the flag is cleared there.
     */
    var fragmentTransactionPending = false
    /**
     * Starts at 0, which matches no menu id, so the first call to onNavigationItemSelected always
     * passes the "different tab" check and adds a root fragment.
     */
    var selectedNavItemId = 0
    var consentForm: ConsentForm? = null

    /**
     * Added to networkHelper.listeners in onCreate and removed in onDestroy, so the monitor does
     * not keep notifying a destroyed activity.
     */
    val networkStateListener = NetworkStateListener(1, this)

    /**
     * Registered both as the back stack change listener and as fragment lifecycle callbacks on the
     * activity's fragment manager.
     */
    val backStackListener = ActivityFragmentCallbacks(this)

    /**
     * Only set once the messaging token task succeeds, so every onResume asks for the token again
     * until one request has succeeded.
     */
    var firebaseTokenRequested = false

    // strong reference to the pending cover target, the image library keeps targets weakly
    private var coverTarget: Target? = null

    /**
     * Zero elevation hides the divider under the app bar and any other value shows it; the tab
     * handler passes 0 for noteworthy, catalog and my books and the header elevation for profile.
     */
    fun setToolbarElevation(newElevation: Float) {
        supportActionBar?.elevation = newElevation
        binding?.let { b ->
            if (newElevation == 0f) {
                // hide divider
                b.topAppBarDivider.visibility = View.GONE
            } else {
                // show divider
                b.topAppBarDivider.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets the player button image in two stages: first a cover file stored on the device, then,
     * when online, a remote tiny square image. The remote bitmap replaces the local one when it
     * arrives. The launcher icon is used only when no local cover could be decoded and the device
     * is offline or the remote load fails. With no images listed, whatever the local stage set
     * stays.
     */
    fun loadBookCover(book: Book) {
        val coverFile = book.getTinyCoverFile(this, booksManager, prefUtils)
        var coverDrawable: RoundedBitmapDrawable? = null
        if (coverFile.exists()) {
            val bitmap = BitmapFactory.decodeFile(coverFile.absolutePath)
            if (bitmap != null) {
                val round = RoundedBitmapDrawableFactory.create(resources, bitmap)
                coverDrawable = round
                round.isCircular = true
                // The radius is half the longer side: a 120x100 bitmap gets 60, enough to round
                // the shorter side fully as well.
                round.cornerRadius = bitmap.width.coerceAtLeast(bitmap.height) / 2f
                binding?.playerFab?.setImageDrawable(round)
            }
        }
        if (!networkHelper.refreshConnectivity(false)) {
            if (coverDrawable == null) {
                binding?.playerFab?.setImageResource(R.mipmap.ic_launcher)
            }
        } else {
            val images = book.images

            if (!images.isNullOrEmpty()) {
                val image = ImageSelector.findImage(images, ImageType.TinySquare)

                if (image != null) {
                    // Square-crops and then circle-crops the image; the target object is also kept
                    // in coverTarget, and each call replaces the previous reference so only the
                    // latest request is held.
                    Picasso.get()
                        .load(image.url)
                        .transform(SquareCropTransformation())
                        .transform(CircleCropTransformation())
                        .into(object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                binding?.playerFab?.setImageBitmap(bitmap)
                            }

                            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                                // coverDrawable is captured from the enclosing call, so a failed
                                // download keeps the local cover when one was decoded.
                                if (coverDrawable == null) {
                                    binding?.playerFab?.setImageResource(R.mipmap.ic_launcher)
                                }
                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                            }
                        }.also { coverTarget = it })
                }
            }
        }
    }

    /**
     * The fragment has to implement ScreenEventListener or the cast throws; a null or empty title
     * leaves the current toolbar title in place.
     */
    fun updateTitle(fragment: Fragment) {
        val title = (fragment as ScreenEventListener).getTitle()
        if (!title.isNullOrEmpty()) {
            supportActionBar?.title = title
        }
    }

    /**
     * Fragments can be changed safely from here, so it replays a deferred player pop and shows the
     * fragment that Navigator stored while no activity could take it. The lock on router keeps
     * another thread from storing a new pending fragment between showing and clearing it.
     */
    override fun onResumeFragments() {
        super.onResumeFragments()
        mIsResumed = true
        if (fragmentTransactionPending) {
            popPlayerFragment()
        }
        synchronized(router) {
            router.pendingFragment?.let {
                Navigator.showFragment(it)
            }
            router.pendingFragment = null
        }
    }

    /**
     * Reads a reminder push (logged only when it has both "reminder" and "book_id") and a deep
     * link. Only links whose host is "auth" or "route" are routed; every other host is ignored. A
     * reattribution link is unwrapped at most once per install, through a preference flag.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) return
        if (intent.hasExtra("reminder") && intent.hasExtra("book_id")) {
            val bookId = intent.getIntExtra("book_id", -1)
            trackingUtils.sendEvent(
                "Reminder push opened",
                mapOf(
                    "timestamp" to trackingUtils.clock.getCurrentTimeMillis(),
                    "book_id" to bookId
                )
            )
        }
        val uri = intent.data
        uri?.let {
            var host = it.host
            var path = it.path

            // Once the flag is set, any later reattribution link ends the method here, before the
            // auth or route check.
            if (getString(R.string.af_host) == host) {
                // this is reattribution, check if it's already processed
                if (prefUtils.getBoolean("pref_opened_appsflyer_link")) {
                    return
                } else {
                    // The real destination is carried in the af_dp query parameter; when it is
                    // missing or cannot be parsed, host and path stay those of the received link
                    // and the flag is left unset.
                    val targetLink = it.getQueryParameter("af_dp")
                    if (!targetLink.isNullOrEmpty()) {
                        val newUri = runCatching { Uri.parse(targetLink) }.getOrNull()
                        if (newUri != null) {
                            // mark this link as processed and update host and path
                            prefUtils.setBoolean("pref_opened_appsflyer_link", true)
                            host = newUri.host
                            path = newUri.path
                        }
                    }
                }
            }
            if ("auth" == host || "route" == host) {
                if (!path.isNullOrEmpty()) {
                    path = if (path.startsWith("/")) {
                        path.substring(1)
                    } else {
                        path
                    }
                    if ("auth" == host) {
                        routeTo("$host/$path", "link_click")
                    } else {
                        routeTo(path, "link_click")
                    }
                }
            }
        }
    }

    /**
     * Synchronized on the activity so the flag and the pop happen together. The fragment manager
     * rejects back stack changes after state is saved, so when the activity is not resumed the pop
     * is only recorded and replayed by onResume or onResumeFragments.
     */
    @Synchronized
    fun popPlayerFragment() {
        if (!mIsResumed) {
            fragmentTransactionPending = true
            return
        }
        fragmentTransactionPending = false

        val fragmentManager = supportFragmentManager
        fragmentManager.findFragmentByTag(PlayerFragment.TAG)?.let { found ->
            if (found is PlayerFragment) {
                // Pops the most recent back stack entry, and only when a fragment under the player
                // tag exists and really is a PlayerFragment.
                fragmentManager.popBackStack()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both request codes come from this activity: 9000 from the Play services error dialog in
        // onResume and 9039 from the provider recovery dialog in onProviderInstallFailed; every
        // other code goes on to the default handling.
        when (requestCode) {
            9000 -> {
                Logger2.logInfo(this, "Play services check data (SafetyNet) = $data")
            }

            9039 -> {
                // The install itself is not retried here; onPostResume does it once the activity
                // is back in the foreground.
                safetyNetCheckPending = true
            }

            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Nothing to do when the security provider is already current or was updated.
     */
    override fun onProviderInstalled() {
    }

    override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
        // Shows the recovery dialog with request code 9039 so that its result comes back through
        // onActivityResult.
        GoogleApiAvailability.getInstance().showErrorDialogFragment(this, errorCode, 9039)
    }

    /**
     * Back handling in priority order: ignored while a subscription offer is shown; cancels a
     * visible ad-loading overlay; with an empty back stack switches to the home tab (noteworthy
     * online, my books offline) unless it is already selected; otherwise falls through to the
     * default, which pops the back stack or finishes.
     */
    override fun onBackPressed() {
        // on Android 13+ the registered OnBackInvokedCallback calls this
        if (SubscriptionUtils.offerShown) return
        // if ads are loading, cancel them and hide the indicator
        getPlayerLayout()?.let { pl ->
            if (pl.visibility == View.VISIBLE) {
                adsManager.reset()
                hidePlayerLayout()
                return
            }
        }
        // Example: online, on the catalog tab with nothing on the back stack, the first back goes
        // to noteworthy and a second back from noteworthy reaches the default handling and closes
        // the activity.
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (networkHelper.refreshConnectivity(false)) {
                if (selectedNavItemId != R.id.nav_noteworthy) {
                    val nav = binding!!.bottomNavigation.menu.findItem(R.id.nav_noteworthy)!!
                    onNavigationItemSelected(nav)
                    // Setting selectedItemId fires the listener again with the same id; that
                    // second call returns early because the tab is selected and the back stack is
                    // empty.
                    binding!!.bottomNavigation.selectedItemId = R.id.nav_noteworthy
                    return
                }
            } else {
                if (selectedNavItemId != R.id.nav_my_books) {
                    val nav = binding!!.bottomNavigation.menu.findItem(R.id.nav_my_books)!!
                    onNavigationItemSelected(nav)
                    binding!!.bottomNavigation.selectedItemId = R.id.nav_my_books
                    return
                }
            }
        }
        super.onBackPressed()
    }

    /**
     * On any configuration change still delivered to this activity, the player and reader
     * fragments are removed by tag, each in its own commit, while the tab fragments stay.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val fm: FragmentManager = supportFragmentManager
        val playerFragment: PlayerFragment? = fm.findFragmentByTag(PlayerFragment.TAG) as? PlayerFragment

        playerFragment?.let { pf ->
            fm.commit {
                this.remove(pf)
                runOnCommit { }
            }
        }

        val clientFragment: ReaderFragment? = fm.findFragmentByTag(ReaderFragment.TAG) as? ReaderFragment

        clientFragment?.let { cf ->
            fm.commit {
                this.remove(cf)
                runOnCommit { }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is turned on only from API 35 and before super.onCreate, so the window is
        // configured before any content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            enableEdgeToEdge()
        }

        super.onCreate(savedInstanceState)

        // A user without a merchant id gets an empty key value.
        FirebaseCrashlytics.getInstance().setCustomKey("merchant_id", user.merchantId ?: "")

        // Runs on the IO dispatcher and is cancelled with the activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            appConfig.load()
        }

        // remote config and first launch user property
        val remoteConfig = firebaseHelper.remoteConfig
        val firebasePrefs = firebaseHelper.prefUtils
        // A stored value of 0 means no first launch yet, so the current time is written once and
        // kept for all later launches.
        var firstLaunchTs = firebasePrefs.getLong("pref_first_launch_ts")
        if (firstLaunchTs == 0L) {
            firstLaunchTs = firebaseHelper.clock.getCurrentTimeMillis()
            firebasePrefs.setLong(firstLaunchTs, "pref_first_launch_ts")
        }
        // Formats the timestamp as a 14-digit year-to-second string in the device's default time
        // zone, with US locale digits.
        val firstLaunch = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date(firstLaunchTs))
        FirebaseAnalytics.getInstance(this).setUserProperty("first_launch", firstLaunch)
        val countries = remoteConfig.getString("web_rewarded_countries")
        // Splits the fetched list on commas and trims each entry, so "a, b" becomes [a, b]; an
        // empty string gives a list with one empty entry.
        firebaseHelper.adsProvidersManager.ids = countries.split(",").map { it.trim() }
        // Values used until a fetched remote config is activated; web_rewarded_countries defaults
        // to the startup manager's built-in list joined with commas.
        val defaults = linkedMapOf<String, Any>(
            "daily_free_minutes" to 10,
            "classic_dialog_scheme" to false,
            "experiment_id" to "none",
            "paywall_freq_openings" to 5,
            "show_ads_info_bubble" to true,
            "player_freq_openings" to 5,
            "paywall_freq_minutes" to 5,
            "player_freq_minutes" to 5,
            "show_one_day_purchase_first" to true,
            "web_rewarded_countries" to AppStartupManager.DEFAULT_WEB_REWARDED_COUNTRIES.joinToString(","),
            "use_web_banner" to false
        )
        // Activation waits for the defaults to be stored, so activated values are always backed by
        // defaults.
        remoteConfig.setDefaultsAsync(defaults).addOnCompleteListener {
            firebaseHelper.activateRemoteConfig(this)
        }
        // The fetch is started only when the stored preferences say one is due.
        if (firebasePrefs.needsRemoteConfigFetch()) {
            CoroutineScope(Dispatchers.IO).launch {
                firebaseHelper.fetchRemoteConfig()
            }
        }

        this.binding = ActivityBaseBinding.inflate(layoutInflater)
        listOf(binding!!.bottomNavigation, binding!!.playerFab).forEach {
            // The bottom bar and the player button take the system bar and cutout insets as left,
            // bottom and right margins; the top is left to the app bar. The insets are returned
            // unconsumed so other views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(it) { view, insets ->
                val systemBarsInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or
                            WindowInsetsCompat.Type.displayCutout()
                )

                view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    // Apply the insets as a margin to the view.
                    leftMargin = systemBarsInsets.left
                    bottomMargin = systemBarsInsets.bottom
                    rightMargin = systemBarsInsets.right
                }
                insets
            }
        }
        setContentView(binding!!.root)

        val toolbar = binding!!.topAppBar
        setSupportActionBar(toolbar)

        val intent = intent
        intent?.hasExtra("is_test")

        // player events listener
        LocalBroadcastManager.getInstance(this).registerReceiver(playerBookChangedReceiver, IntentFilter("playerBookChanged"))

        clock.getCurrentTimeMillis()

        // Marked resumed early so that a route started during onCreate pops the player at once
        // instead of deferring.
        mIsResumed = true
        // the router's active activity from here on, so that a route of the starting intent opens
        MireliaApplication.mainActivityRef = WeakReference(this)

        // lock portrait orientation on phones
        if (!resources.getBoolean(R.bool.is_tablet)) {
            // Phones are locked to portrait; tablets keep the orientation set by the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }

        // update the security provider
        ProviderInstaller.installIfNeededAsync(this, this)

        // Catalog, authors and news run as separate coroutines, so one slow update does not hold
        // up the others.
        lifecycleScope.launch(Dispatchers.IO) {
            bookRepository.updateCatalog(apiInterface)
        }

        lifecycleScope.launch(Dispatchers.IO) {
            bookRepository.updateAuthors()
        }

        lifecycleScope.launch(Dispatchers.IO) {
            bookRepository.updateNews()
        }

        // check if network is accessible
        networkHelper.listeners.add(networkStateListener)
        // Only shows the offline warning here; the initial tab choice below checks connectivity
        // again.
        val connectedToTheInternet = networkHelper.refreshConnectivity(false)

        if (!connectedToTheInternet) {
            this.binding?.noNetworkWarning?.visibility = View.VISIBLE
        }

        binding?.run {
            bottomNavigation.setOnItemSelectedListener(this@MainActivity)
            bottomNavigation.menu.run {
                if (this != null) {
                    // The player tab starts disabled; the round button opens the player instead,
                    // and only when there is a current book.
                    findItem(R.id.nav_player)?.isEnabled = false
                }
            }
            playerFab.setOnClickListener { // if current book is not null, open player
                currentBookHelper.getCurrentBook()?.let { book ->
                    openPlayer(book, false, false)
                }
            }
            // Clips the button to an outline sized from the player button diameter, so both local
            // and remote cover images show inside that outline.
            playerFab.clipToOutline = true
            playerFab.outlineProvider = OutlineProvider(
                resources.getDimensionPixelSize(R.dimen.bottom_nav_player_button_diameter)
                    .toFloat()
            )
        }
        ViewCompat.setElevation(
            binding!!.bottomNavigation, resources
                .getDimensionPixelSize(R.dimen.bottom_nav_elevation)
                .toFloat()
        )
        ViewCompat.setElevation(
            findViewById<View>(R.id.player_layout)!!,
            resources.getDimensionPixelSize(R.dimen.player_fragment_elevation).toFloat()
        )

        binding!!.bottomNavigation.run {
            val menu: Menu = this.menu
            // Online, the tab saved in onSaveInstanceState is restored (noteworthy on a fresh
            // start); offline, my books is always shown. findItem with !! throws if a restored id
            // is missing from the menu.
            if (networkHelper.refreshConnectivity(false)) {
                val nav = menu.findItem(
                    savedInstanceState?.getInt("selected_item_id", R.id.nav_noteworthy) ?: R.id.nav_noteworthy
                )!!
                onNavigationItemSelected(nav)
                // The listener fires again with the same id and returns early, so only one root
                // fragment is added.
                binding!!.bottomNavigation.selectedItemId = nav.itemId
            } else {
                val myBooksNavItem = menu.findItem(R.id.nav_my_books)!!
                onNavigationItemSelected(myBooksNavItem)
                binding!!.bottomNavigation.selectedItemId = myBooksNavItem.itemId
            }
        }

        // on the first launch follow a deferred AppsFlyer route and mark the tutorial as shown
        if (!prefUtils.getBoolean("pref_tutorial_shown")) {
            prefUtils.deferredRoute?.let {
                if (it.isNotEmpty()) {
                    routeTo(it, "appsflyer_route")
                    prefUtils.deferredRoute = null
                }
            }
            prefUtils.setBoolean("pref_tutorial_shown", true)
            prefUtils.setBoolean("pref_receive_push", true)
        }

        // registering backstack change event listener
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
        // false limits the callbacks to fragments of this manager, not child fragments.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            backStackListener,
            false
        )

        // Gives the player button the current book's cover at startup.
        currentBookHelper.getCurrentBook()?.let {
            loadBookCover(it)
        }

        if (user.authorizedState.value) {
            lifecycleScope.launch(Dispatchers.Main) {
                // upload all listened time
                trackingUtils.uploadTrackedQueue()
            }
        }

        // Fires once when the device has moved from a level below Android P to P or above: if
        // books are stored, the user is told and downloads are removed in the background. Example:
        // stored level 27 and device now at 28 triggers it; the level is rewritten below so the
        // next launch skips it.
        if (prefUtils.getInt("pref_sdk_int") < Build.VERSION_CODES.P && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
        ) {
            val downloadedCount = downloadedBooksDataSource.downloadedFiles.size +
                    downloadedBooksDataSource.encryptedFiles.size

            if (downloadedCount > 0) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.os_updated_downloads_reset)
                builder.setMessage(R.string.os_updated_downloads_reset_details)
                builder.setCancelable(true)
                builder.setPositiveButton(R.string.ok, null).show()
                lifecycleScope.launch(Dispatchers.IO) {
                    bookRepository.removeDownloadedBooks()
                }
            }
            prefUtils.setBoolean("pref_new_encryption", true)
        }

        // With no stored books at all, the new encryption flag is set as well, so a clean install
        // starts with it on.
        if (downloadedBooksDataSource.downloadedFiles.size + downloadedBooksDataSource.encryptedFiles.size == 0) {
            prefUtils.setBoolean("pref_new_encryption", true)
        }

        // Saves the current SDK level for the upgrade comparison on the next launch.
        prefUtils.setInt(Build.VERSION.SDK_INT, "pref_sdk_int")

        // an ad blocker is assumed when the hosts file mentions admob
        var hasAdBlock = false
        try {
            // Stops at the first line containing "admob"; an unreadable file is treated as no
            // blocker and reported as false.
            BufferedReader(InputStreamReader(FileInputStream("/etc/hosts"))).use { reader ->
                while (true) {
                    val line = reader.readLine() ?: break
                    if (line.contains("admob")) {
                        hasAdBlock = true
                        break
                    }
                }
            }
        } catch (e: IOException) {
        }

        trackingUtils.sendEvent("AdBlock", mapOf("has_ad_block" to hasAdBlock))

        // check consent
        val consentInformation = ConsentInformation.getInstance(this)
        // Age flags are set before the consent request; the result of the update request goes to
        // ConsentUpdateListener.
        consentInformation.setTagForUnderAgeOfConsent(false)
        // tell MyTarget SDK that user is not a child
        MyTargetPrivacy.setUserAgeRestricted(false)
        val publisherIds = arrayOf(getString(R.string.admob_publisher_id))
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            ConsentUpdateListener(this)
        )

        // Handled after the tabs are set up, so a routed screen opens on top of the initial tab.
        handleIntent(intent)

        lifecycleScope.launch(Dispatchers.IO) {
            appConfig.getSkuList()
        }

        // back button handling
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the back gesture goes through this callback with overlay priority, which
            // hands it to onBackPressed.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_OVERLAY,
                OnBackInvokedCallback { onBackPressed() }
            )
        }
    }

    override fun onDestroy() {
        // Undoes what onCreate set up: the player receiver, the network listener and the back
        // stack listener, and resets the ads manager; the binding is cleared before super so later
        // callbacks find null.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerBookChangedReceiver)
        adsManager.reset()
        networkHelper.listeners.remove(networkStateListener)
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        binding = null
        super.onDestroy()
    }

    /**
     * A link whose last path segment is "reward" (any case, e.g. "/web/Reward") is handled as a
     * rewarded web page result and then dropped from the activity; any other intent is routed by
     * handleIntent and kept as the current intent for onResume.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        val lastSegment = data?.path?.substringAfterLast('/')?.lowercase(Locale.ROOT)
        if ("reward" == lastSegment) {
            // The open time is recorded for every reward link, including ones that report an error
            // or fail the checks below.
            adsManager.rewardedWebOpenedAt = clock.getCurrentTimeMillis()
            val error = data.getQueryParameter("error")?.takeIf { it.isNotEmpty() }
            if (!error.isNullOrEmpty()) {
                adsManager.ioScope.launch {
                    adsManager.onWebRewardFailed()
                }
            } else {
                val userId = data.getQueryParameter("user_id")?.takeIf { it.isNotEmpty() }
                // The link must name this user and carry the token saved as the last web reward
                // token before anything is granted.
                if (userId == user.merchantId) {
                    val token = data.getQueryParameter("token")?.takeIf { it.isNotEmpty() }
                    if (!token.isNullOrEmpty() &&
                        token == prefUtils.readValue(stringPreferencesKey("last_rewarded_ad_web_token"))
                    ) {
                        val rewardId = data.getQueryParameter("reward_id")?.takeIf { it.isNotEmpty() }
                        val reward = data.getQueryParameter("reward")?.toIntOrNull()
                        val signature = data.getQueryParameter("signature")?.takeIf { it.isNotEmpty() }
                        val time = data.getQueryParameter("time")?.toIntOrNull()
                        // All four values are required; a reward or time that is not an integer
                        // parses to null and the link is ignored.
                        if (rewardId != null && reward != null && time != null && !signature.isNullOrEmpty()) {
                            // The signed text is user id, reward id, token and reward count joined
                            // without separators; time is not part of it.
                            val input = "$userId$rewardId$token$reward".toByteArray(Charsets.UTF_8)
                            var digest: ByteArray? = null
                            try {
                                val messageDigest = MessageDigest.getInstance("SHA-256")
                                messageDigest.update(input)
                                digest = messageDigest.digest()
                            } catch (e: NoSuchAlgorithmException) {
                            }
                            var hash: String? = null
                            if (digest != null) {
                                // Builds lowercase hex two digits per byte, 64 characters for
                                // SHA-256; a byte of -1 becomes "ff".
                                var hex = ""
                                for (b in digest) {
                                    hex += String.format("%02x", b)
                                }
                                hash = hex
                            }
                            // Free seconds are set to the link's time value only when it is larger
                            // than the current balance, so a repeated or older link changes
                            // nothing; the "fsc" broadcast tells listeners to refresh.
                            if (hash == signature && reward > 0 && time > adsManager.getFreeSeconds()) {
                                adsManager.setFreeSeconds(time)
                                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("fsc"))
                            }
                        }
                    }
                }
            }
            // Clearing the intent keeps onResume from reading this link's extras.
            setIntent(null)
        } else {
            // paused while the intent arrives: still the router's activity for its route
            MireliaApplication.mainActivityRef = WeakReference(this)
            // Routing uses the router's current activity, which was just updated above.
            handleIntent(intent)
            setIntent(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home pops one back stack entry and then still falls through to the default handling.
        if (item.itemId == android.R.id.home) {
            // if there is some fragment on the top of activity
            supportFragmentManager.popBackStack()
        }
        if (item.itemId == R.id.action_search) {
            // open searchFragment
            if (networkHelper.refreshConnectivity(true)) {
                val fm = supportFragmentManager
                // Check if search fragment is on the top already
                if (fm.findFragmentByTag(SearchFragment.TAG) == null) {
                    fm.commit {
                        add(R.id.container, SearchFragment(), SearchFragment.TAG)
                        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        addToBackStack(SearchFragment.TAG)
                    }
                    return true
                } else {
                    fm.popBackStack(SearchFragment.TAG, 0)
                }
            }
            // The search action is reported handled even when offline and nothing opens.
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // The three foreground receivers are removed here; onResume registers them again.
        mIsResumed = false

        with(LocalBroadcastManager.getInstance(this)) {
            unregisterReceiver(tokensLoadingReceiver2)
            unregisterReceiver(tokensLoadedReceiver2)
            unregisterReceiver(adsOpenedReceiver2)
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        // retry the security provider update
        if (this.safetyNetCheckPending) {
            ProviderInstaller.installIfNeededAsync(this, this)
        }

        this.safetyNetCheckPending = false

        // The player-button interstitial is only requested when there is a current book; the
        // app-screen one is requested on every resume.
        currentBookHelper.getCurrentBook()?.let {
            adsManager.showInterstitial(FabPlacement.PLAYER_FAB, false)
        }
        adsManager.showInterstitial(FabPlacement.APP_SCREEN, false)
    }

    /**
     * Resume order: replay a deferred player pop, handle the current intent by its requestCode
     * extra, refresh push token and tracking, check Play services, request a messaging token,
     * register receivers, a one-time manufacturer check and a subscription refresh.
     */
    override fun onResume() {
        super.onResume()
        mIsResumed = true

        if (fragmentTransactionPending) {
            popPlayerFragment()
        }

        val intent: Intent? = intent
        val requestCode = intent?.getIntExtra("requestCode", -1)
        // requestCode 1056 carries a PlayerMode in "adsType", which is shown as an ads prompt; the
        // extras are removed so later resumes do not show it again.
        if (intent != null && requestCode == 1056) {
            // the ads prompt's notification passes its PlayerMode; with the activity up the
            // prompt is shown as a dialog
            val adsType = intent.getSerializableExtra("adsType") as? PlayerMode
            adsType?.let {
                adsManager.showAdsPrompt(it)
            }
            intent.removeExtra("requestCode")
            intent.removeExtra("adsType")
            setIntent(intent)
        } else if (requestCode != 1021) {
            val extras = intent?.extras
            if (intent != null && extras != null) {
                extras.getString("route")?.let {
                    // The AppsFlyer event is logged only when the router accepts the route.
                    if (routeTo(it, "notification_click")) {
                        val params = hashMapOf<String, Any>("af_destination_a" to it)
                        AppsFlyerLib.getInstance()
                            .logEvent(
                                this, "af_opened_from_push_notification", params
                            )
                    }
                    val idString = extras.getString("id")
                    // The id may come as a string or as a long; without one it is 0 and the open
                    // event is skipped.
                    val pushId = if (idString != null) idString.toLong() else extras.getLong("id")
                    if (pushId > 0L) {
                        trackingUtils.sendEvent(
                            "Server push opened",
                            mapOf(
                                "timestamp" to trackingUtils.clock.getCurrentTimeMillis(),
                                "push_id" to pushId,
                            )
                        )
                    }
                    // The push open is reported with the stored push token whenever one exists,
                    // whatever the id.
                    val pushToken = prefUtils.readValue(stringPreferencesKey("pref_gcm_token")) as String?
                    if (!pushToken.isNullOrEmpty()) {
                        // reporting push notification open
                        lifecycleScope.launch(Dispatchers.IO) {
                            apiInterface.trackPush(pushToken, pushId)
                        }
                    }
                }
                // open player if requested
                val playerExtra = extras.getString("open_player")
                // A book in the open_player extra is opened in the player as a service start,
                // which skips the rewarded ad.
                val book = if (playerExtra != null) Book.fromJson2(playerExtra) else null
                if (book != null && mIsResumed) {
                    openPlayer(book, false, true)
                }
                // Removing the handled extras keeps the next resume from routing or opening the
                // player again.
                intent.removeExtra("route")
                intent.removeExtra("open_player")
                setIntent(intent)
            }
        } else {
            // requestCode 1021 shows the book-ended promo dialog unless the activity is finishing.
            if (!isFinishing) {
                val dialog = purchaseDialogsHelper
                    .createDialog(
                        AdTrigger.BOOK_ENDED,
                        "Player service",
                        user,
                        false,
                        null,
                        PromoListener(
                            prefUtils,
                            purchaseDialogsHelper,
                            this,
                            false,
                        ),
                    )
                dialog?.show(supportFragmentManager, dialog.dialogTag)
            }
        }

        // The push token is refreshed in the background on every resume.
        lifecycleScope.launch(Dispatchers.IO) {
            firebaseHelper.refreshPushToken(this@MainActivity)
        }

        // uploading all stored tracking events
        if (user.authorizedState.value) {
            trackingUtils.scope.launch {
                trackingUtils.uploadTrackedQueue()
            }
        }

        // check Google Play Services availability
        var servicesAvailable = true
        try {
            val apiAvailability = GoogleApiAvailability.getInstance()
            // Any result other than SUCCESS marks services unavailable; resolvable errors get a
            // dialog with request code 9000, others are only logged. Exceptions from the check are
            // ignored and leave services counted as available.
            val resultCode = apiAvailability.isGooglePlayServicesAvailable(this, 13000000)
            if (resultCode != ConnectionResult.SUCCESS) {
                if (apiAvailability.isUserResolvableError(resultCode)) {
                    apiAvailability.getErrorDialog(this, resultCode, 9000)?.show()
                } else {
                    Logger2.logSevere(this, "Failed to resolve error from Google Play Services (SafetyNet)")
                }
                servicesAvailable = false
            }
        } catch (igse: Exception) {
        }
        // requesting firebase token if services are available
        if (servicesAvailable && !firebaseTokenRequested) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    firebaseTokenRequested = true
                }
            }
        }

        with(LocalBroadcastManager.getInstance(this)) {
            registerReceiver(tokensLoadingReceiver2, IntentFilter("playerTokensLoading"))
            registerReceiver(tokensLoadedReceiver2, IntentFilter("playerTokensLoaded"))
            registerReceiver(adsOpenedReceiver2, IntentFilter("ads_opened"))
        }
        // check the manufacturer once
        if (SubscriptionUtils.isSamsung && !prefUtils.getBooleanOr("did_check_manufacturer", false)) {
            // Shown once, for Samsung devices whose stored listening time is between 1 and 300
            // seconds; the flag is written only when the dialog is shown, so other values keep the
            // check running on each resume.
            val timeListened = prefUtils.getLong("samsung_listened_seconds")
            if (timeListened > 0 && timeListened <= TimeUnit.MINUTES.toSeconds(5L)) {
                EnergySavingDialog.newInstance("App opened")
                    .show(supportFragmentManager, EnergySavingDialog.TAG)
                prefUtils.setBoolean("did_check_manufacturer", true)
            }
        }
        if (user.authorizedState.value) {
            // Subscribed users return early unless the subscription date is within 5 minutes of
            // now: subscribed 2 minutes ago refreshes, 10 minutes ago does not, and a missing date
            // counts as 0 and returns. Signed-in users without a subscription always refresh.
            if (user.isSubscribed()) {
                val currentTime = clock.getCurrentTimeMillis()
                if (Math.abs(
                        currentTime - (user.profile.subscriptionDate?.time ?: 0L)
                    ) >= TimeUnit.MINUTES.toMillis(5L)
                ) {
                    return
                }
            }
            lifecycleScope.launch(Dispatchers.IO) {
                updateAppResumeSubscription()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The saved tab is restored by onCreate; clearing mIsResumed defers any player pop
        // requested after this point until the next resume.
        outState.putInt("selected_item_id", binding!!.bottomNavigation.selectedItemId)
        super.onSaveInstanceState(outState)
        mIsResumed = false
    }

    /** The refresh handler's entry: rebuilds the activity and its screens. */
    fun refreshState() = recreate()

    /**
     * Returns the ads loading indicator frame; onBackPressed checks its visibility to cancel
     * loading ads.
     */
    fun getPlayerLayout(): FrameLayout? {
        return binding?.mainAdsLoadingIndicator
    }

    fun hidePlayerLayout() {
        getPlayerLayout()?.hide()
    }

    /**
     * Offline, only my books and profile can be chosen. Reselecting a tab does nothing for
     * profile, player, or when the back stack is empty; otherwise the back stack is cleared, which
     * returns the tab to its root. A new tab adds its root fragment and records its id.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // offline only my books and profile are available
        if (item.itemId == R.id.nav_my_books
            || item.itemId == R.id.nav_profile
            || networkHelper.refreshConnectivity(true)
        ) {
            if (item.itemId == selectedNavItemId) {
                if (selectedNavItemId == R.id.nav_profile
                    || selectedNavItemId == R.id.nav_player
                    || supportFragmentManager.backStackEntryCount == 0
                ) {
                    return true
                }
            }
            // clean backstack
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            if (item.itemId != selectedNavItemId) {
                // Drops the activity transition, and the fragment transactions below use empty
                // animations, so switching tabs is instant.
                overridePendingTransition(0, 0)
                when (item.itemId) {
                    R.id.nav_noteworthy -> {
                        selectedNavItemId = item.itemId
                        setToolbarElevation(0f)
                        supportFragmentManager.commit {
                            setCustomAnimations(
                                R.anim.empty_anim,
                                R.anim.empty_anim,
                                R.anim.empty_anim,
                                R.anim.empty_anim
                            )
                            add(R.id.container, NoteworthyFragment2(), null)
                        }
                        return true
                    }

                    R.id.nav_catalog -> {
                        selectedNavItemId = item.itemId
                        setToolbarElevation(0f)
                        supportFragmentManager.commit {
                            setCustomAnimations(
                                R.anim.empty_anim, R.anim.empty_anim, R.anim.empty_anim, R.anim.empty_anim
                            )
                            add(R.id.container, CatalogTabsFragment(), null)
                        }
                        return true
                    }

                    R.id.nav_my_books -> {
                        selectedNavItemId = item.itemId
                        setToolbarElevation(0f)
                        supportFragmentManager.commit {
                            setCustomAnimations(
                                R.anim.empty_anim, R.anim.empty_anim, R.anim.empty_anim, R.anim.empty_anim
                            )
                            add(R.id.container, MyBooksFragment(), null)
                        }
                        return true
                    }

                    R.id.nav_profile -> {
                        selectedNavItemId = item.itemId
                        setToolbarElevation(
                            resources.getDimensionPixelSize(R.dimen.headerbar_elevation)
                                .toFloat()
                        )
                        supportFragmentManager.commit {
                            setCustomAnimations(
                                R.anim.empty_anim, R.anim.empty_anim, R.anim.empty_anim, R.anim.empty_anim
                            )
                            add(R.id.container, ProfileFragment(), null)
                        }
                        return true
                    }

                    R.id.nav_player -> {
                        // The player tab needs a current book and does not change
                        // selectedNavItemId. Ebooks open in the reader and return true through the
                        // end of the method; ANY opens nothing and also returns true.
                        val book: Book = currentBookHelper.getCurrentBook() ?: return false
                        when (book.catalogType) {
                            ContentType.ANY -> {
                            }

                            ContentType.EBOOKS -> {
                                openPlayer(book, true, false)
                            }

                            ContentType.AUDIOBOOKS -> {
                                openPlayer(book, false, false)
                                return true
                            }
                        }
                    }

                    else -> return false
                }
            }
            return true
        }
        return false
    }

    // opens the player or the reader, showing a rewarded ad first when needed
    fun openPlayer(book: Book, forReader: Boolean, fromService: Boolean) {
        val routerUser = router.user
        val routerAds = router.adsManager
        if (SubscriptionUtils.canReadBook(book, this, router.booksManager, routerUser, router.prefUtils)
            || router.networkHelper.refreshConnectivity(true)
        ) {
            var showAds = false
            if (!fromService && !book.isFree() && !routerUser.isSubscribed()) {
                // && binds tighter than ||: ads are skipped when this book is already playing in
                // the running service, when ads are disabled, or when the ads model was not
                // accepted.
                val skipAds = PlayerService.isRunning() && book == router.currentBookHelper.getCurrentBook()
                        || !router.configHelper.adsEnabled
                        || !router.prefUtils.getBoolean("ads_model_accepted")
                showAds = !skipAds
            }
            val adsLoadingContainer = findViewById<FrameLayout>(R.id.main_ads_loading_indicator)
            if (showAds) {
                // pause other playback as user may return from the ad later
                if (PlayerService.isRunning()) {
                    // Playback is force-paused through the local broadcast manager before the ad
                    // request.
                    val forcePausePlayer = Intent("player.command")
                    forcePausePlayer.putExtra("player.command", "player.force_pause")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(forcePausePlayer)
                }

                // The loading overlay is shown until the callbacks wrapper handles the ad result.
                adsLoadingContainer!!.show()
                val callbacksWrapper = AdCallbacksWrapper(
                    adsLoadingContainer, router, book, forReader, this
                )
                // the rewarded ad is shown when loaded, or loaded first; its end opens the book
                routerAds.requestRewarded(if (forReader) PlayerMode.READER else PlayerMode.PLAYER, callbacksWrapper)
            } else {
                adsLoadingContainer!!.hide()
                router.openBook(book, forReader, this)
            }
        }
        // The player button cover is updated for the book on every call, including when nothing
        // opened.
        loadBookCover(book)
    }

    /**
     * Pops the player first so the routed screen is not placed under it, then returns whether
     * Navigator handled the destination.
     */
    fun routeTo(destination: String, serverMessage: String?): Boolean {
        popPlayerFragment()
        return router.handleRoute(destination, serverMessage)
    }

    /**
     * Builds a consent form offering personalized, non-personalized and ad-free choices and starts
     * loading it; ConsentFormCallback receives its events. A malformed policy URL becomes a
     * RuntimeException.
     */
    fun showConsentForm() {
        val privacyUrl: URL
        try {
            privacyUrl = URL("https://audiobooks.example/privacy")
        } catch (e: MalformedURLException) {
            throw RuntimeException("Malformed privacy policy URL")
        }
        consentForm =
            ConsentForm.Builder(this, privacyUrl).apply {
                withListener(ConsentFormCallback(this@MainActivity))
                withPersonalizedAdsOption()
                withNonPersonalizedAdsOption()
                withAdFreeOption()
            }.build().apply {
                load()
            }
    }

    // the rewarded web page has opened in the browser: the ads loading cover is no longer needed
    fun onRewardWebOpened() {
        hidePlayerLayout()
    }

    // a service incident reported by IncidentStatusChecker; either button lets it report again
    fun showMessage(title: String, message: Spanned, checker: IncidentStatusChecker) {
        // Nothing is shown while the activity is finishing; the positive and neutral buttons both
        // get the checker.
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok, app.dialog.DialogClickListener(3, checker))
            .setNeutralButton(R.string.incident_details, app.network.DialogClickListener(app.network.DialogClickListener.DIALOG_INCIDENT_INFO, this, checker))
            .show()
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
