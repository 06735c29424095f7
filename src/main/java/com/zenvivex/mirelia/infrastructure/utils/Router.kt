/*
 * Routes navigation requests, deep links and route strings such as "book/42" to the fragments of
 * the main activity, and opens books through access, network and interstitial-ad checks. Public
 * routeTo methods check connectivity, then hand a fragment to navigateTo. navigateTo either
 * commits it now through showFragment or keeps it in pendingFragment until showPendingFragment is
 * called. handleRoute parses a slash-separated route into a key, value and optional third segment
 * and sends it to the matching routeTo method. Book opening may first show an interstitial, whose
 * AdsBookCallback calls back into openBook once the ad finishes.
 */
package com.zenvivex.mirelia.infrastructure.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.ads.AdsManager
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.author.books.AuthorBooksFragment
import com.zenvivex.mirelia.ui.author.info.AuthorFragment
import com.zenvivex.mirelia.ui.book.BookFragment
import com.zenvivex.mirelia.ui.catalog.GenreFragment
import com.zenvivex.mirelia.ui.collections.CollectionFragment
import com.zenvivex.mirelia.ui.collections.CollectionsFragment
import com.zenvivex.mirelia.ui.mybooks.FavoritesFragment
import com.zenvivex.mirelia.ui.mybooks.RecommendationsFragment
import com.zenvivex.mirelia.ui.player.PlayerFragment
import com.zenvivex.mirelia.ui.reader.ReaderFragment
import network.NetworkHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import time.Clock
import access.BookAccessChecker
import java.util.concurrent.atomic.AtomicBoolean

class Router(
    private val clock: Clock,
    private val networkHelper: NetworkHelper,
    private val configHelper: ConfigHelper,
    private val prefUtils: PrefUtils,
    private val user: User,
    private val adsManager: AdsManager,
    private val booksManager: BooksManager,
    private val currentBookHelper: CurrentBookHelper,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later site-token
     * authorizations can still run; Dispatchers.Main runs them on the UI thread.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Holds at most one fragment that could not be committed yet; a newer navigateTo overwrites
     * it, so only the last request survives.
     */
    private var pendingFragment: Fragment? = null

    /**
     * Player and reader both target player_layout and carry tags, so a tag lookup stops a second
     * copy from opening; the player is added on top of what is there, while the reader replaces
     * it. Every other fragment replaces the main container, and all transactions go on the back
     * stack so Back undoes them.
     */
    private fun showFragment(fragment: Fragment) {
        val still = currentActivity() ?: return

        val fm = still.supportFragmentManager
        // Committing on a destroyed FragmentManager throws, so the request is dropped.
        if (fm.isDestroyed) {
            return
        }

        if (fragment is PlayerFragment) {
            val playerFragment = fm.findFragmentByTag(PlayerFragment.TAG)
            if (playerFragment != null) {
                // Player is already shown
                return
            }
        } else if (fragment is ReaderFragment) {
            val readerFragment = fm.findFragmentByTag(ReaderFragment.TAG)
            if (readerFragment != null) {
                // Reader is already shown
                return
            }
        }

        val transaction = fm.beginTransaction()

        if (fragment is PlayerFragment) {
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
                    R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            transaction.add(R.id.player_layout, fragment, PlayerFragment.TAG)
        } else if (fragment is ReaderFragment) {
            transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom,
                    R.anim.slide_in_bottom, R.anim.slide_out_bottom)
            transaction.replace(R.id.player_layout, fragment, ReaderFragment.TAG)
        } else {
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right)
            transaction.replace(R.id.container, fragment)
        }
        transaction.addToBackStack(null)

        transaction.commit()
    }

    private fun currentActivity(): MainActivity? = MireliaApplication.mainActivity

    /**
     * Without offline access to the book, a working connection is needed, otherwise nothing opens.
     * Audiobooks open in the player; ebooks open only when the remote flag is on or the user is
     * premium or owns the book, else the call does nothing. Any other product type throws.
     */
    private fun openBook(book: Book, autoStart: Boolean, activity: MainActivity) {
        if (!BookAccessChecker.canAccess(book, activity, booksManager, user, prefUtils)) {
            if (!networkHelper.checkConnection(true)) {
                return
            }
        }

        // Counts each book opening for the ads manager, including openings that end up doing
        // nothing for a blocked ebook.
        adsManager.sessionCounter++

        when (book.productType) {
            ProductType.AUDIOBOOKS -> {
                val playerFragment = PlayerFragment.newInstance(book, autoStart)
                navigateTo(playerFragment)
            }
            ProductType.EBOOKS -> {
                val isHardCode = user.isPremium || book.isOwned
                val isFlagOn = configHelper.isEbookEnabled()
                if (isFlagOn || isHardCode) {
                    val readerFragment = ReaderFragment.newInstance(book)
                    navigateTo(readerFragment)
                }
            }
            else -> {
                throw IllegalArgumentException("Unsupported product type: ${book.productType}")
            }
        }
    }

    /**
     * Counts a book-screen visit for the ads manager the same way openBook does, then navigates to
     * the book details.
     */
    private fun showBook(book: Book) {
        adsManager.sessionCounter++

        val bookFragment = BookFragment.newInstance(book)
        navigateTo(bookFragment)
    }

    @Synchronized
    fun showPendingFragment() {
        // Replays the deferred fragment once and clears it so it is not shown twice; synchronized
        // so two callers do not both show it.
        pendingFragment?.let {
            showFragment(it)
        }
        pendingFragment = null
    }

    /**
     * Returns the path only for the "route" host, passed to StringUtils.trim with "/"; for example
     * a URI with host "route" and path "/book/5" gives the trimmed path, while any other host
     * gives null.
     */
    fun getRoutePath(uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        val host: String? = uri.host
        return if ("route" == host) {
            val path: String? = uri.path
            path?.let { StringUtils.trim(it, "/") }
        } else {
            null
        }
    }

    /**
     * True only for a non-empty code equal to the app_scheme string resource.
     */
    fun isAppScheme(code: String?, context: Context): Boolean {
        return code != null && code.isNotEmpty() && context.getString(R.string.app_scheme) == code
    }

    fun routeToAuthorBooks(
        author: Author,
        type: ProductType,
    ) {
        navigateTo(AuthorBooksFragment(author, type))
    }

    /**
     * When no ad is due, opens the book at once; otherwise pauses a running player through a local
     * broadcast, shows the loading overlay and defers openBook to AdsBookCallback after the
     * interstitial.
     */
    fun routeToBook(book: Book, autoplay: Boolean, activity: MainActivity, makeSound: Boolean, skipAds: Boolean) {
        if (!BookAccessChecker.canAccess(book, activity, booksManager, user, prefUtils)) {
            if (!networkHelper.checkConnection(true)) {
                return
            }
        }

        // An ad is due only if skipAds is false, the book is not owned, the user is not premium,
        // and none of these hold: the player is running this same book, the ebook flag is off, or
        // isAdFreeUser is false.
        val shouldShowAd = !skipAds && !(book.isOwned || user.isPremium) &&
            !(
                (PlayerService.isRunning && book == currentBookHelper.currentBook) ||
                    !configHelper.isEbookEnabled() || !adsManager.isAdFreeUser
                )

        val loadingIndicator = activity.findViewById<FrameLayout>(R.id.main_ads_loading_indicator)

        if (shouldShowAd) {
            if (PlayerService.isRunning) {
                Intent("player.command").apply {
                    putExtra("player.command", "player.force_pause")
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(this)
                }
            }
            ViewUtils.show(loadingIndicator)
            adsManager.showInterstitial(AdsBookCallback(loadingIndicator, this, book, autoplay, activity))
        } else {
            ViewUtils.hide(loadingIndicator)
            openBook(book, autoplay, activity)
        }
    }

    fun routeToFavorites(type: ProductType) {
        navigateTo(FavoritesFragment(type))
    }

    fun navigateTo(fragment: Fragment) {
        val activity = currentActivity()

        // Commits only when the activity exists and allows commits; otherwise the fragment waits
        // in pendingFragment.
        if (activity != null && activity.isFragmentCommitAllowed()) {
            showFragment(fragment)
        } else {
            pendingFragment = fragment
        }
    }

    fun routeToRecommendations(type: ProductType) {
        navigateTo(RecommendationsFragment(type))
    }

    /**
     * Accepts only URIs with the app scheme and host "route" or "auth". For a URI of the app
     * scheme with host "route" and path "/book/5", the scheme-specific part "//route/book/5" trims
     * to "route/book/5", which handleRoute later shifts to key "book", value "5".
     */
    fun handleDeepLink(code: String?, context: Context?): Boolean {
        if (code == null) return false
        if (context == null) return false

        val uri = Uri.parse(code)
        if (uri.scheme != context.getString(R.string.app_scheme)) return false

        val route = when (uri.host) {
            "route", "auth" -> uri.schemeSpecificPart.trim('/')
            else -> null
        } ?: return false

        // Logged-in users are routed now; otherwise the route is stored for later and the method
        // still returns true.
        if (prefUtils.isLoggedIn()) {
            currentActivity()?.openRoute(route, "deeplink")
        } else {
            prefUtils.savePendingRoute(route)
        }

        return true
    }

    fun routeToCollections(id: Int, type: ProductType): Boolean {
        if (!networkHelper.checkConnection( true)) {
            return false
        }

        navigateTo(CollectionsFragment.newInstance(id, type))

        return true
    }

    fun routeToAuthor(author: Author): Boolean {
        if (!networkHelper.checkConnection( true)) {
            return false
        }

        navigateTo(AuthorFragment.newInstance(author))

        return true
    }

    /**
     * Returns false only when there is no activity, when access and connection both fail, or when
     * the player must be popped after state is saved.
     */
    fun routeToBookScreen(book: Book): Boolean {
        val activity = currentActivity() ?: return false

        if (!BookAccessChecker.canAccess(book, activity, booksManager, user, prefUtils)) {
            if (!networkHelper.checkConnection( true)) {
                return false
            }
        }

        // The player is added over the current screen, so it is the last fragment when open and
        // the screen below it is second to last.
        val fragments = activity.supportFragmentManager.fragments
        val lastFragment = fragments.lastOrNull()
        if (lastFragment is PlayerFragment) {
            // PlayerFragment is on top; the BookFragment of this book may be right below it
            if (fragments.size > 1) {
                val penultimateFragment = fragments[fragments.size - 2]
                // The book's own screen is already under the player, so popping the player reveals
                // it instead of opening a duplicate.
                if (penultimateFragment is BookFragment && penultimateFragment.book == book) {
                    if (!activity.supportFragmentManager.isStateSaved) {
                        activity.supportFragmentManager.popBackStack()
                    }
                    return true
                }
            }

            // Otherwise close the player and open the book once the back stack has changed
            if (activity.supportFragmentManager.isStateSaved) {
                return false
            }
            // The listener removes itself on the first back stack change, so the book screen opens
            // exactly once after the player is popped.
            activity.supportFragmentManager.addOnBackStackChangedListener(object :
                    FragmentManager.OnBackStackChangedListener {
                override fun onBackStackChanged() {
                    activity.supportFragmentManager.removeOnBackStackChangedListener(this)
                    showBook(book)
                }
            })
            if (!activity.supportFragmentManager.isStateSaved) {
                activity.supportFragmentManager.popBackStack()
            }
            return true
        } else {
            // We just need to open the book
            showBook(book)
            return true
        }
    }

    fun routeToCollection(collection: Collection): Boolean {
        if (!networkHelper.checkConnection( true)) {
            return false
        }

        navigateTo(CollectionFragment.newInstance(collection))

        return true
    }

    fun routeToGenre(genre: Genre, type: ProductType): Boolean {
        if (!networkHelper.checkConnection( true)) {
            return false
        }

        navigateTo(GenreFragment.newInstance(genre, type))

        return true
    }

    fun openRoute(route: String, token: String?): Boolean {
        return handleRoute(route, null, token)
    }

    /**
     * Web URLs open in an external app when one resolves. Other routes split on "/": "book/42/abc"
     * gives key "book", value "42" and www "abc"; "route/book/42" drops the leading "route" and
     * gives key "book", value "42" with www left as defwww.
     */
    fun handleRoute(route: String, defwww: String?, token: String?): Boolean {
        if (route.startsWith("http")) {
            try {
                val activity = currentActivity() ?: return false

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(route))
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                    return true
                }
            } catch (ignored: Exception) {
            }
            return false
        }

        val parts = route.split("/").toMutableList()

        // A single segment such as "book" cannot carry a value; "book/" splits into two parts but
        // the empty value is rejected below.
        if (parts.size <= 1) {
            // The route doesn't have a usable format and cannot be processed
            return false
        }

        var key = parts[0].trim { it <= ' ' }
        var value = parts[1].trim { it <= ' ' }
        var www: String? = defwww

        if (key.isEmpty() || value.isEmpty()) {
            return false
        }

        if ((key == "auth" || key == "route") && parts.size > 2) {
            // The first path segment is "auth" or "route",
            // so the key and the value are shifted by one
            parts.removeAt(0)
            key = parts.first()
            value = parts[1].trim { it <= ' ' }
        } else if (parts.size > 2) {
            www = parts[2].trim { it <= ' ' }
        }

        // Offline, only "book" routes continue, since a book may still be openable without a
        // connection.
        val isNetwok = networkHelper.checkConnection(true)
        if (!isNetwok) {
            if ("book" != key) {
                return false
            }
        }

        return when (key) {
            "author", "person", "reader" -> // reader is an alias for "author"

                routeToAuthor(Author.fromId(value.toIntOrNull() ?: return false, www))

            "screen" -> {
                if ("profile" != value) {
                    false
                } else {
                    val activity = currentActivity() ?: return false
                    activity.openProfile()
                    true
                }
            }
            "collection" -> {
                // A non-numeric id ends the whole handleRoute call with false through the elvis
                // return.
                routeToCollection(Collection.CollectionFactory.create(value.toIntOrNull() ?: return false, null))
            }
            "url" -> {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(value))
                    val activity = currentActivity() ?: return false

                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                        true
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    false
                }
            }
            "siteToken" -> {
                // Authorization runs in the background, so true means only that the token was
                // accepted for processing; a null token is sent as "unknown".
                scope.launch {
                    user.authorizeBySiteToken(value, token ?: "unknown")
                }

                true
            }
            "book" -> {
                routeToBookScreen(Book.BookFactory.create(value.toIntOrNull() ?: return false, www))
            }
            "genre" -> {
                // Genre links always use the audiobooks type and report true whatever routeToGenre
                // returns.
                routeToGenre(Genre.fromId(value.toIntOrNull() ?: return false), ProductType.AUDIOBOOKS)
                true
            }
            else -> return false
        }
    }

    /**
     * Bridges the interstitial result back to the router; it hides the loading overlay and opens
     * the book after the ad.
     */
    private class AdsBookCallback(
        private val layout: FrameLayout,
        private val router: Router,
        private val book: Book,
        private val autoPlay: Boolean,
        private val activity: MainActivity,
    ) : AdsManager.AdsCallback {
        /**
         * Guards notifyFinished so the book opens once even if the ads manager reports completion
         * more than once.
         */
        private val consumed: AtomicBoolean = AtomicBoolean()

        override val isLoaded: Boolean
            get() = true

        override val isPlayerFab: Boolean
            get() = true

        override fun onInterstitialShown() {
            ViewUtils.hide(layout)
        }

        override fun notifyFinished(isSuccess: Boolean) {
            if (consumed.compareAndSet(false, true)) {
                ViewUtils.hide(layout)
                if (isSuccess) {
                    // A successful ad records the current time in adTimeout; a failed one leaves
                    // it unchanged but still opens the book.
                    router.adsManager.adTimeout = router.clock.currentTimeMillis()
                }
                router.openBook(book, autoPlay, activity)
            }
        }
    }
}
