/*
 * Turns navigation requests, deep links and route strings into screen fragments on the active
 * activity. The open* and show* methods build a fragment from a model, usually after a
 * connectivity check, and pass it to navigateTo. navigateTo shows the fragment at once through
 * showFragment when the activity is resumed, and otherwise parks it in pendingFragment.
 * handleDeepLink pulls a route out of an app-scheme URI. handleRoute parses "type/id/name" strings
 * and dispatches them to those same methods, or hands http and "url" routes to an external
 * ACTION_VIEW activity.
 */
package app.billing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import app.ads.AdsController
import app.book.BookFragment
import app.bookmark.ProgressSyncManager
import app.browse.GenreContainerFragment
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import app.chapters.PlayerFragment
import app.collection.CollectionFragment
import app.collection.CollectionsFragment
import app.reader.ReaderFragment
import app.time.Clock
import app.ui.author.AuthorFragment
import authorbooks.AuthorBooksFragment
import com.zenvivex.mirelia.MireliaApplication.ActivityHolder
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.ui.MainActivity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkMonitor

class Navigator(
    private val clock: Clock,
    val networkHelper: NetworkMonitor,
    val configHelper: ConfigHelper,
    val prefUtils: PreferenceStore,
    val user: User,
    val adsManager: AdsController,
    val booksManager: ProgressSyncManager,
    val currentBookHelper: CurrentBookHelper,

    ) {
    /**
     * SupervisorJob keeps one failed job from cancelling the scope, so later "siteToken" routes
     * can still launch. That branch is the only user of this scope, and its work runs on the IO
     * dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Fragment kept until the activity is resumed and can show it
    var pendingFragment: Fragment? = null

    /**
     * Only one fragment can be pending: a second call made while the activity is not resumed
     * overwrites the first one that is waiting. With no active activity, the fragment is also
     * parked rather than shown.
     */
    fun navigateTo(f: Fragment) {
        val activity = ActivityHolder.getActiveActivity()
        if (activity != null && activity.mIsResumed) {
            showFragment(f)
            return
        }
        pendingFragment = f
    }

    fun openProductList(index: Int, productType: ContentType) {
        // An offline result drops the request silently; the caller gets no signal that nothing
        // opened.
        if (!networkHelper.refreshConnectivity(true)) return
        val f = CollectionsFragment()
        f.selectedIndex = index
        f.productType = productType
        navigateTo(f)
    }

    fun openGenre(genre: Genre, productType: ContentType) {
        if (!networkHelper.refreshConnectivity(true)) return
        val f = GenreContainerFragment()
        f.genre = genre
        f.productType = productType
        navigateTo(f)
    }

    fun openAuthor(author: Author): Boolean {
        // Unlike openProductList and openGenre, this reports the offline case to the caller by
        // returning false.
        if (!networkHelper.refreshConnectivity(true)) return false
        val f = AuthorFragment()
        f.author = author
        navigateTo(f)
        return true
    }

    /**
     * No connectivity check is made here, unlike openAuthor.
     */
    fun openAuthorBooks(author: Author, productType: ContentType) {
        val f = AuthorBooksFragment()
        f.author = author
        f.productType = productType
        navigateTo(f)
    }

    fun openCollection(collection: Collection): Boolean {
        if (!networkHelper.refreshConnectivity(true)) return false
        val f = CollectionFragment()
        val args = Bundle()
        // The collection travels as Gson JSON in the arguments Bundle under the key "collection",
        // not as a fragment property like the other screens.
        val jsonCollection = Gson().toJson(collection)
        args.putString("collection", jsonCollection)
        f.arguments = args
        navigateTo(f)
        return true
    }

    fun openBookDetails(book: Book) {
        val f = BookFragment()
        f.book = book
        navigateTo(f)
    }

    /**
     * Returns false when there is no active activity, the book is neither readable nor reachable
     * online, or the player is on top while the activity's state is saved.
     */
    fun showBook(book: Book): Boolean {
        ActivityHolder.getActiveActivity()?.let { activity ->
            if (SubscriptionUtils.canReadBook(
                    book,
                    activity,
                    booksManager,
                    user,
                    prefUtils
                ) || networkHelper.refreshConnectivity(true)
            ) {
                // Book access or a live connection is required first; then the fragment manager's
                // list decides between revealing details, reopening through a listener, or opening
                // details.
                val fragments = activity.supportFragmentManager.fragments
                val topFragment = fragments.lastOrNull()
                if (topFragment is PlayerFragment) {
                    // The size check keeps index size - 2 valid. The player must sit directly
                    // above a BookFragment for the same book (compared with ==) to take the
                    // shortcut.
                    if (fragments.size > 1) {
                        val previousFragment = fragments[fragments.size - 2]
                        if (previousFragment is BookFragment && previousFragment.book == book) {
                            // Popping after the state is saved would be illegal, so it is skipped;
                            // true is still returned in that case.
                            if (!activity.supportFragmentManager.isStateSaved) {
                                activity.supportFragmentManager.popBackStack()
                            }
                            return true
                        }
                    }
                    // With saved state nothing can pop the player, so no listener is left waiting.
                    if (activity.supportFragmentManager.isStateSaved) return false
                    // BackStackListener receives this navigator and the book, so it can act once
                    // the player pop changes the back stack.
                    activity.supportFragmentManager.addOnBackStackChangedListener(
                        BackStackListener(
                            activity,
                            this,
                            book
                        )
                    )
                    if (!activity.supportFragmentManager.isStateSaved) {
                        activity.supportFragmentManager.popBackStack()
                    }
                    return true
                }
                // No player is on top, so the details screen opens through the normal navigateTo
                // path.
                openBookDetails(book)
                return true
            }
        }
        return false
    }

    fun handleDeepLink(context: Context, link: String?): Boolean {
        link?.let { deepLink ->
            val uri = runCatching { Uri.parse(deepLink) }.getOrNull()
            // Parse failures and foreign schemes fall through to false.
            if (uri != null && uri.scheme == context.getString(R.string.app_scheme)) {
                val route = when (uri.host) {
                    "auth", "route" -> {
                        // For a hierarchical URI such as "<app_scheme>://route/book/12",
                        // schemeSpecificPart is "//route/book/12", so the route becomes
                        // "route/book/12". The host stays as a prefix, and handleRoute strips it
                        // later.
                        val path = uri.schemeSpecificPart
                        val stripLeadingSlashes = path.trimStart('/')
                        stripLeadingSlashes
                    }
                    else -> {
                        null
                    }
                }
                route?.let {
                    // Before the tutorial flag is set, the route is stored in deferredRoute
                    // instead of being opened.
                    if (prefUtils.getBoolean("pref_tutorial_shown")) {
                        ActivityHolder.getActiveActivity()?.routeTo(it, "deeplink")
                    } else {
                        prefUtils.deferredRoute = it
                    }
                    // True means the link was recognised. It is returned even when no activity is
                    // active to route it.
                    return true
                }
            }
        }
        return false
    }

    companion object {
        fun showFragment(fragment: Fragment) {
            val activity = ActivityHolder.getActiveActivity()
            if (activity == null) return

            val fm = activity.supportFragmentManager
            // A destroyed fragment manager cannot start transactions, so the request is dropped.
            if (fm.isDestroyed) return

            val isPlayer = fragment is PlayerFragment
            // A tag lookup ensures at most one player or one reader instance; a duplicate request
            // is ignored.
            if (isPlayer && fm.findFragmentByTag(PlayerFragment.TAG) != null) return

            val isReader = fragment is ReaderFragment
            if (isReader && fm.findFragmentByTag(ReaderFragment.TAG) != null) return

            val transaction = fm.beginTransaction()
            when {
                isPlayer -> {
                    transaction.setCustomAnimations(
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom,
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom
                    )
                    // The player is added, not replaced, in player_layout, so anything already in
                    // that layout stays underneath it.
                    transaction.add(R.id.player_layout, fragment, PlayerFragment.TAG)
                }
                isReader -> {
                    transaction.setCustomAnimations(
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom,
                        R.anim.slide_in_bottom,
                        R.anim.slide_out_bottom
                    )
                    // The reader replaces whatever occupies player_layout, including a player.
                    transaction.replace(R.id.player_layout, fragment, ReaderFragment.TAG)
                }
                else -> {
                    transaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    transaction.replace(
                        R.id.container,
                        fragment,
                        null
                    )
                }
            }

            // Every screen goes on the back stack, so Back undoes each transaction. commit()
            // throws once state is saved; navigateTo calls this only when the activity reports
            // mIsResumed.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /** Opens the book from a list tap, in the active activity. */
    fun openBook(book: Book) {
        (ActivityHolder.getActiveActivity() as? MainActivity)?.let { openBook(book, false, it) }
    }

    fun openBook(book: Book, playImmediately: Boolean, activeActivity: MainActivity) {
        if (SubscriptionUtils.canReadBook(
                book,
                activeActivity,
                booksManager,
                user,
                prefUtils
            ) || networkHelper.refreshConnectivity(true)
        ) {
            // The same access gate as showBook applies. After it, the catalog type picks between
            // the player and the reader.
            when (book.catalogType) {
                ContentType.AUDIOBOOKS -> {
                    val f = PlayerFragment()
                    f.book = book
                    f.startPlayback = playImmediately
                    navigateTo(f)
                }
                ContentType.EBOOKS -> {
                    // An e-book opens only when the reader is free by config, the user is
                    // subscribed, or the book is purchased; otherwise nothing happens.
                    if (configHelper.isReaderForFree()
                        || user.isSubscribed()
                        || book.isPurchased
                    ) {
                        val f = ReaderFragment()
                        f.book = book
                        navigateTo(f)
                    }
                }
                else -> {
                    // Any catalog type other than these two is a caller error and throws.
                    throw IllegalArgumentException("Unsupported product type: ${book.catalogType}")
                }
            }
        }
    }

    fun handleRoute(route: String, siteToken: String?): Boolean {
        // The prefix also matches "https". The whole route goes to an external viewer, and false
        // is returned when no activity can handle it.
        if (route.startsWith("http")) {
            try {
                ActivityHolder.getActiveActivity()?.let { activity ->
                    val browserIntent = Intent(Intent.ACTION_VIEW, route.toUri())
                    if (browserIntent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(browserIntent)
                        return true
                    }
                }
            } catch (e: Exception) {
                return false
            }
            return false
        }
        // Example: "book/12/Title" gives type "book", id "12" and name "Title". A string without
        // "/" yields one chunk and returns false at the end.
        val routeChunks = route.split("/").toMutableList()
        if (routeChunks.size > 1) {
            var type = routeChunks[0].trim()
            var id = routeChunks[1].trim()
            // Only the first two chunks are checked for emptiness, before any prefix is dropped.
            if (type.isEmpty() || id.isEmpty()) return false
            var name: String? = null
            // For "route/book/12" the prefix is dropped: type becomes "book" and id the next
            // chunk, with an optional name after it.
            if ((type == "auth" || type == "route") && routeChunks.size > 2) {
                // Example: "route/book/12" becomes ["book", "12"]. The type is taken untrimmed
                // from the new first chunk. "route/12" has only two chunks, keeps type "route" and
                // ends in the final else.
                routeChunks.removeAt(0)
                type = routeChunks.first()
                id = routeChunks[1].trim()
                if (routeChunks.size > 2) {
                    name = routeChunks[2].trim()
                }
            } else {
                if (routeChunks.size > 2) {
                    name = routeChunks[2].trim()
                }
            }
            // Offline, only "book" may proceed, because showBook can still open a book the user
            // can already read.
            if (!networkHelper.refreshConnectivity(true) &&
                type != "book"
            ) return false

            when (type) {
                "url" -> {
                    try {
                        // Only the second chunk is used as the URI, so any part after the next "/"
                        // is not included.
                        val browserIntent = Intent(Intent.ACTION_VIEW, id.toUri())
                        ActivityHolder.getActiveActivity()?.also { activity ->
                            if (browserIntent.resolveActivity(activity.packageManager) != null) {
                                activity.startActivity(browserIntent)
                                return true
                            }
                        }
                        return false
                    } catch (e: Exception) {
                        return false
                    }
                }
                "collection" -> {
                    val collection = Collection()
                    // Ids must be numeric; any other id is not routed.
                    collection.id = id.toIntOrNull() ?: return false
                    collection.name = null
                    return openCollection(collection)
                }
                "book" -> {
                    val book = Book()
                    book.setId(id.toIntOrNull() ?: return false)
                    // The name chunk becomes the title and may be null.
                    book.setTitle(name)
                    return showBook(book)
                }
                "genre" -> {
                    val genre = Genre()
                    genre.id = id.toIntOrNull() ?: return false
                    // Genre routes always open the audiobook catalog and report true even if
                    // openGenre bails out offline.
                    openGenre(genre, ContentType.AUDIOBOOKS)
                    return true
                }
                "author",
                "person",
                "reader" -> {
                    val author = Author()
                    author.id = id.toIntOrNull() ?: return false
                    if (!name.isNullOrEmpty()) {
                        // The name is split on single spaces and only the first two words are
                        // used. "A B C" gives firstName "A" and lastName "B".
                        name?.split(" ")?.let {
                            if (it.isNotEmpty()) {
                                author.firstName = it[0].trim()
                            }
                            if (it.size > 1) {
                                author.lastName = it[1].trim()
                            }
                        }
                    }
                    return openAuthor(author)
                }
                "siteToken" -> {
                    // The call returns true at once, before login and lookup finish. Failures are
                    // only logged.
                    scope.launch {
                        try {
                            // The site token (the code login's result) logs the site account in.
                            user.requestSiteUser(id, siteToken ?: "route")
                            val books = booksManager.getBooksBySlug(id)
                            if (books.isEmpty()) return@launch
                            // Only the first book matching the slug is shown. The switch to Main
                            // is needed because showBook touches the fragment manager.
                            withContext(Dispatchers.Main) { showBook(books.first()) }
                        } catch (e: Throwable) {
                            Log.e("NAVIGATOR", "ERROR ${e.localizedMessage}")
                        }
                    }
                    return true
                }
                "screen" -> {
                    when (id) {
                        "profile" -> {
                            ActivityHolder.getActiveActivity()?.also { activity ->
                                val item: MenuItem =
                                    activity.binding!!.bottomNavigation.menu.findItem(R.id.nav_profile)!!
                                // Setting selectedItemId makes the bottom navigation switch to the
                                // profile tab as if it were tapped.
                                activity.binding!!.bottomNavigation.selectedItemId = item.itemId
                                return true
                            }
                            return false
                        }
                        else -> return false
                    }
                }
                else -> return false
            }
        }
        // Routes with fewer than two chunks are not handled.
        return false
    }
}
