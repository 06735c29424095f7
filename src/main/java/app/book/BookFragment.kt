/*
 * Builds a book's detail screen and runs its read, listen and download actions. onCreateView looks
 * up every required view, builds the binding with the root hidden, and wires the three horizontal
 * lists and the description switcher. bindBook then fills the cover, credits, size, readers,
 * description and age label, or shows a toast and pops the back stack when no book is bound. The
 * book is saved to the state bundle as JSON under "book" and read back in onCreate. openBook,
 * onDownloadClicked and startDownload share one access check, an active subscription or a
 * purchased book, and fall back to showPurchaseDialog without it. Download progress arrives
 * through receivers registered in onResume for this book's actions and removed in onPause, and
 * updateButtonState copies the stored download state onto the loading indicator.
 */
package app.book

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.URLSpan
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdsController
import app.ads.FabPlacement
import app.analytics.FirebaseEventSyncer
import app.billing.AdTrigger
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.AppStartupManager
import app.billing.BillingManager
import app.billing.hide
import app.billing.show
import app.billing.ConnectionState
import app.billing.ImageSelector
import app.billing.LinkSpans
import app.billing.Navigator
import app.billing.PreferenceStore
import app.billing.ContentType as ProductType
import app.billing.PromoDialogManager
import app.bookmark.ProgressSyncManager
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import app.collections.BookListAdapter
import app.collections.CollectionAdapter
import app.injection.ProviderHolderU
import network.NetworkMonitor
import app.player.listener.ReceiverDispatcher
import app.ui.binding.FragmentBookBinding
import app.ui.callbacks.FragmentMenuProvider
import app.ui.callbacks.ScreenEventListener
import app.ui.author.AssistedViewModelFactory
import app.ui.fragment.BaseUserDialog
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Image
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.MainActivity
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator
import com.squareup.picasso.Picasso
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@AndroidEntryPoint
class BookFragment : BaseUserDialog(), ScreenEventListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every use goes through a safe call and
     * does nothing while no view exists.
     */
    var binding: FragmentBookBinding? = null
    /**
     * Full rendered description from the last bindBook. The preview's details link reads it when
     * clicked, so it already holds text even though bindBook assigns it after building the link.
     */
    private var description: CharSequence? = null
    /**
     * Becomes true when the details link is tapped and is never reset in this class. While true,
     * bindBook skips the preview and shows the full description.
     */
    private var expanded: Boolean = false
    /**
     * Receives the download state and progress from updateButtonState, startDownload and
     * onDownloadClicked. Every write is a safe call, so while it is null those calls change
     * nothing on screen.
     */
    var loadingIndicator: LoadingIndicator? = null
    @Inject lateinit var cacheHelper: FirebaseEventSyncer
    @Inject lateinit var prefUtils: PreferenceStore
    @Inject lateinit var helper: AppStartupManager
    @Inject lateinit var preferencesHelper: CurrentBookHelper
    @Inject lateinit var adsManager: AdsController
    @Inject lateinit var configHelper: ConnectionState
    @Inject lateinit var purchaseDialogsHelper: PromoDialogManager
    @Inject lateinit var router: Navigator
    @Inject lateinit var networkHelper: NetworkMonitor
    @Inject lateinit var booksManager: ProgressSyncManager
    @Inject lateinit var sessionHelper: ProviderHolderU

    /**
     * Its results go to MainResultCallback with index 0. It is nullable so that onDestroy can
     * unregister it and drop the reference.
     */
    private var intentLauncher: ActivityResultLauncher<*>? = null
    /**
     * Requests POST_NOTIFICATIONS from onDownloadClicked, and the answer goes to
     * MainResultCallback with index 1.
     */
    var permissionLauncher: ActivityResultLauncher<String>? = null
    var gmsHelper: com.google.android.gms.common.internal.h_2? = null
    /** The share helper's launcher and analytics (FragmentMenuProvider's share action). */
    val shareDependencies get() = intentLauncher
    /**
     * Exposes the injected cacheHelper under a second name, so both names refer to the same
     * instance.
     */
    val firebaseAnalyticsHelper get() = cacheHelper
    /**
     * openBook sets this just before it hands a not-yet-downloaded ebook to onDownloadClicked, and
     * nothing in this class clears it.
     */
    var pendingDownload: Boolean = false

    /**
     * The recommendation and series adapters live on the fragment, not on the view. onCreateView
     * reattaches them when the view is recreated and shows their section only if they already hold
     * items.
     */
    var recommendationsAdapter: BookListAdapter? = null
    var seriesAdapter: BookListAdapter? = null
    /**
     * updateSimilarBooks creates this when it first gets a non-empty series collection list, then
     * reuses it for later updates.
     */
    private var similarAdapter: CollectionAdapter? = null

    /** Built for the bound book, so book must be set before the first use. */
    val viewModel: BooksViewModel by viewModels { AssistedViewModelFactory(sessionHelper, book!!) }

    /**
     * The same text goes to the purchase dialog as the screen name in showPurchaseDialog.
     */
    override val screenTag: String
        get() = "Book screen"

    /**
     * Null while no book is bound.
     */
    override fun getTitle(): String? =
        book?.title

    /**
     * Does nothing without a bound book; otherwise it logs a view of this book's id with the
     * "book" type and the "book_id" key.
     */
    override fun logScreenEvent(screenId: Int, eventName: String) {
        val book = this.book ?: return
        trackingUtils.logScreenView(book.id, screenId, eventName, "book", "book_id")
    }

    /**
     * Both receivers exist for the fragment's whole life but are registered only between onResume
     * and onPause.
     */
    private val downloadReceiver = DownloadReceiver(this)
    /**
     * Gets the "user.profile_updated" local broadcast once onResume has registered it.
     */
    private val profileReceiver = ReceiverDispatcher(13, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Register callbacks before super.onCreate
        intentLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { MainResultCallback(this, 0).onActivityResult(it) }
        // Both launchers are registered on every onCreate, which the Activity Result API allows
        // only before the fragment is created. The two handlers differ only in the index passed to
        // MainResultCallback.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) { MainResultCallback(this, 1).onActivityResult(it) }
        super.onCreate(savedInstanceState)
        // A book set before onCreate is kept. Only when none is set is the JSON written by
        // onSaveInstanceState parsed. A null bundle or a missing key leaves the book null, and
        // bindBook then treats it as a load failure.
        book = this.book ?: (savedInstanceState
            ?.getString("book")
            ?.let { Book.fromJson2(it) })

        // These three coroutines run in the fragment's lifecycle scope and are cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch { HomeLaunchLambda(this@BookFragment, 1).run() }
        lifecycleScope.launch { HomeLaunchLambda(this@BookFragment, 3).run() }
        lifecycleScope.launch { HomeLaunchLambda(this@BookFragment, 5).run() }
    }

    override fun onCreateView(
            inflater: LayoutInflater, containerArg: ViewGroup?,
            bundleArg: Bundle?
    ): View? {
        // Inflates without attaching to the container. Each required view is then looked up by id,
        // and a missing or wrongly typed view throws a NullPointerException naming the resource,
        // so a broken layout fails here and not on first use.
        val rootView = inflater.inflate(R.layout.fragment_book, containerArg, false)
        // viewId is reused for every lookup so that the error path can name whichever id failed.
        var viewId = R.id.age_label
        val ageLabel =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId))
                                .let { missingId ->
                                    throw NullPointerException(
                                            "Missing required view with ID: " + missingId
                                    )
                                }
        viewId = R.id.author
        val author =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.book_details_scroll_view
        val bookDetailsScrollView =
                (rootView.findViewById(viewId) as? ScrollView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.book_image
        val bookImage =
                (rootView.findViewById(viewId) as? ImageView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.book_title
        val bookTitle =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.description
        val description =
                (rootView.findViewById(viewId) as? TextSwitcher)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.duration
        val duration =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.favorite
        val favoriteButton =
                (rootView.findViewById(viewId) as? FavoriteButton)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.floating_play_button
        val floatingPlayButton =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.publisher
        val publisher =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.readers
        val readers =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.recommendations_header_label
        val recommendationsHeaderLabel =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.recommendations_holder
        val recommendationsHolder =
                (rootView.findViewById(viewId) as? LinearLayout)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.recommendations_recycle_view
        val recommendationsRecycleView =
                (rootView.findViewById(viewId) as? RecyclerView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        // The root itself must be a ConstraintLayout; this plain cast throws ClassCastException
        // otherwise.
        val constraintLayout = rootView as ConstraintLayout
        viewId = R.id.series_holder
        val seriesHolder =
                (rootView.findViewById(viewId) as? LinearLayout)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.series_recycle_view
        val seriesRecycleView =
                (rootView.findViewById(viewId) as? RecyclerView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.similar_header_label
        val similarHeaderLabel =
                (rootView.findViewById(viewId) as? TextView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.similar_holder
        val similarHolder =
                (rootView.findViewById(viewId) as? LinearLayout)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        viewId = R.id.similar_recycle_view
        val similarRecycleView =
                (rootView.findViewById(viewId) as? RecyclerView)
                        ?: return (rootView.resources.getResourceName(viewId)).let { missingId ->
                            throw NullPointerException(
                                    "Missing required view with ID: " + missingId
                            )
                        }
        // The binding takes the looked-up views by position, so this argument order must match
        // FragmentBookBinding's constructor.
        this.binding =
                FragmentBookBinding(
                        constraintLayout,
                        ageLabel,
                        author,
                        bookImage,
                        bookTitle,
                        description,
                        duration,
                        favoriteButton,
                        floatingPlayButton,
                        publisher,
                        readers,
                        recommendationsHolder,
                        recommendationsRecycleView,
                        seriesHolder,
                        seriesRecycleView,
                        similarHeaderLabel,
                        similarHolder,
                        similarRecycleView
                )
        // 8 is View.GONE. The root stays hidden until bindBook has filled the screen, and stays
        // hidden if no book is bound.
        constraintLayout.visibility = 8
        // The action button is styled before the book is shown, and bindBook styles it again once
        // the book is known.
        updateActionButton()
        // Passes the book, which may still be null here; bindBook passes it again after resolving
        // it.
        binding?.h?.setBook(book)
        // Runs before the list setup below, so a similar adapter created for the first time is
        // already attached. The block below then attaches the same adapter again, this time with a
        // layout manager.
        updateSimilarBooks()
        // Each of the three lists gets its own horizontal LinearLayoutManager, because
        // RecyclerViews cannot share a layout manager.
        binding?.m?.run {
            layoutManager =
                    LinearLayoutManager(
                            this@BookFragment.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                    )
            adapter = recommendationsAdapter
            // 0 is View.VISIBLE. The header is shown only when the kept adapter already has items;
            // an empty or absent adapter leaves the layout's default visibility.
            recommendationsAdapter?.let { if (it.itemCount != 0) binding?.l?.visibility = 0 }
        }
        binding?.r?.run {
            layoutManager =
                    LinearLayoutManager(
                            this@BookFragment.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                    )
            adapter = seriesAdapter
            seriesAdapter?.let { if (it.itemCount != 0) binding?.q?.visibility = 0 }
        }
        binding?.o?.run {
            layoutManager =
                    LinearLayoutManager(
                            this@BookFragment.context,
                            LinearLayoutManager.HORIZONTAL,
                            false
                    )
            adapter = similarAdapter
            // The similar section is checked by its collection count instead of itemCount.
            similarAdapter?.let { if (it.collections.size != 0) binding?.n?.visibility = 0 }
        }
        // The factory must be set before bindBook calls setText, because TextSwitcher builds both
        // of its child views from it. The fades then run on every description swap.
        binding?.f?.run {
            setFactory(TextViewFactory(inflater, containerArg))
            inAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_in)
            outAnimation = AnimationUtils.loadAnimation(requireContext(), android.R.anim.fade_out)
        }
        // The provider is tied to the view lifecycle and shown only while RESUMED, so it is
        // removed automatically when this view is destroyed.
        activity?.addMenuProvider(
            FragmentMenuProvider(this, 1),
            viewLifecycleOwner,
            Lifecycle.State.RESUMED
        )
        // Passing the field itself re-renders the current book; bindBook then either fills the
        // screen or leaves it.
        this.bindBook(book)
        return this.binding?.a
    }

    /**
     * Launchers were registered in onCreate and are released here, once per fragment instance; a
     * share still composing its image then launches nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        gmsHelper?.a = null
        intentLauncher?.unregister()
        intentLauncher = null
        permissionLauncher?.unregister()
        permissionLauncher = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the old views be collected while the fragment object lives on;
        // later calls see null and skip all view work.
        binding = null
    }

    override fun onPause() {
        // Both receivers are unregistered on every pause, which pairs with the registration in
        // onResume.
        LocalBroadcastManager.getInstance(requireContext()).apply {
            unregisterReceiver(downloadReceiver)
            unregisterReceiver(profileReceiver)
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Without a bound book nothing is registered, so this screen gets no download or profile
        // broadcasts.
        book?.let { currentBook ->
            val bookId = currentBook.id
            // Refreshes the indicator from stored state first, because broadcasts sent while the
            // screen was paused were never received.
            updateButtonState()
            val filter = IntentFilter()
            // The actions are built from the book id, so only this book's progress and completion
            // broadcasts reach downloadReceiver.
            filter.addAction(DownloadManager.getProgressAction(bookId))
            filter.addAction(DownloadManager.getFinishedAction(bookId))
            (activity as AppCompatActivity?)?.let {
                LocalBroadcastManager.getInstance(it).registerReceiver(this.downloadReceiver, filter)
                val filter2 = IntentFilter()
                filter2.addAction("user.profile_updated")
                LocalBroadcastManager.getInstance(it).registerReceiver(this.profileReceiver, filter2)
                (it as? MainActivity)?.setToolbarElevation(resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat())
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the book is saved. expanded and description are rebuilt, so a restored screen
        // starts with the collapsed preview again.
        book?.let { outState.putString("book", it.toJson2()) }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        (activity as MainActivity?)?.let { mainActivity ->
            mainActivity.updateTitle(this)
            // Runs each time a view is created, so coming back to this screen through the back
            // stack requests the interstitial again.
            adsManager.showInterstitial(FabPlacement.APP_SCREEN, false)
        }
    }

    fun openBook() {
        // Does nothing unless the host is a MainActivity and a book is bound.
        val mainActivity = activity as MainActivity? ?: return
        val book = book ?: return
        // Only ebooks are gated here; audiobooks go straight to the player.
        if (book.getCatalogType() == ProductType.EBOOKS) {
            if (user.prefUtilsAlias.isSubscriptionActive() || book.isPurchased) {
                // With access, states 0 and 3 start the download path instead of opening the book,
                // and state 1 returns without doing anything. Any other state falls through to the
                // player.
                when (book.getDownloadState(mainActivity, booksManager, prefUtils)) {
                    0, 3 -> {
                        pendingDownload = true
                        this.onDownloadClicked()
                        return
                    }
                    1 -> return
                }
            } else if (!configHelper.connected) {
                // Without access and with configHelper not connected, the play-button purchase
                // dialog is shown and the player is not opened.
                showPurchaseDialog(false, AdTrigger.PLAY_BUTTON)
                return
            }
        }
        // Moves the book to the front of the viewed list on the view model's scope instead of the
        // fragment's, then opens the player.
        viewModel.viewModelScope.launch(viewModel.coroutineContext) { viewModel.viewedBooksDataSource.moveToFront(book) }
        mainActivity.openPlayer(book, true, false)
    }

    fun bindBook(bookFromArg: Book?) {
        // A null argument keeps the current book, so bindBook(book) re-renders without changing
        // it.
        if (bookFromArg != null) {
            this.book = bookFromArg
        }
        val usedBook = book
        if (usedBook != null) {
            binding?.h?.setBook(usedBook)
            (activity as MainActivity?)?.let { mainActivity ->
                val localFile =
                    usedBook.getCardFile(mainActivity, this.booksManager, this.prefUtils)
                binding?.let { fragmentBookBinding ->
                    val textSwitcherDescription = fragmentBookBinding.f
                    val authorTextView = fragmentBookBinding.c
                    val coverImageView = fragmentBookBinding.d
                    val ageLabelTextView = fragmentBookBinding.b
                    val readersTextView = fragmentBookBinding.k
                    val publisherTextView = fragmentBookBinding.j
                    this.updateActionButton()
                    // The local card file loads first. If the book also has images and a
                    // connection is reported, the network card image loads into the same view and
                    // replaces it.
                    if (localFile.exists()) {
                        Picasso.get().load(localFile).fit().centerCrop()
                            .into(coverImageView)
                    }
                    usedBook.images?.let { bookImages ->
                        if (bookImages.isNotEmpty() && this.networkHelper.refreshConnectivity(
                                false
                            )
                        ) {
                            // Only an image of ImageType.Card is used; with none, the local cover
                            // stays if there was one.
                            val image: Image? = ImageSelector.findImage(bookImages, ImageType.Card)
                            if (image != null) {
                                Picasso.get().load(image.url).placeholder(R.drawable.cover_empty)
                                    .fit().centerCrop().into(coverImageView)
                            }
                        }
                    }
                    // Credits arrive from getRoleNames as HTML. Each URL span is replaced with a
                    // link-coloured span, and the movement method makes those spans clickable.
                    val publisher = usedBook.getRoleNames(mainActivity, "publisher", true)
                    if (!publisher.isNullOrEmpty()) {
                        val publisherHtml = HtmlCompat.fromHtml(publisher, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        val builder = SpannableStringBuilder(publisherHtml)
                        for (span in builder.getSpans(
                            0,
                            publisherHtml.length,
                            URLSpan::class.java
                        )) {
                            LinkSpans.replaceUrlSpanWithLinkColor(builder, span, mainActivity, null)
                        }
                        publisherTextView.text = builder
                        publisherTextView.movementMethod = LinkSpans.LinkTouchMovementMethod.instance
                        publisherTextView.visibility = 0
                    } else {
                        // Fallback: the plain publisher name is put into publisher_label and
                        // parsed as HTML. With neither source the publisher line is hidden.
                        val publish = usedBook.publisherName
                        if (!TextUtils.isEmpty(publish)) {
                            publisherTextView.visibility = 0
                            publisherTextView.text = HtmlCompat.fromHtml(
                                this.getString(
                                    R.string.publisher_label,
                                    publish
                                ),
                                HtmlCompat.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            publisherTextView.visibility = 8
                        }
                    }
                    fragmentBookBinding.e.text = usedBook.title
                    // When the author list is empty, the author view is left as it was rather than
                    // hidden. Here replaceUrlSpan is given -1 instead of using the link-colour
                    // variant.
                    val author = usedBook.getRoleNames(mainActivity, "author", true)
                    if (author.isNotEmpty()) {
                        val authorHtml = HtmlCompat.fromHtml(author, HtmlCompat.FROM_HTML_MODE_LEGACY)
                        val builder = SpannableStringBuilder(authorHtml)
                        for (span in builder.getSpans(
                            0,
                            authorHtml.length,
                            URLSpan::class.java
                        )) {
                            LinkSpans.replaceUrlSpan(
                                builder,
                                span,
                                -1,
                                mainActivity,
                                null
                            )
                        }
                        authorTextView.text = builder
                        authorTextView.movementMethod = LinkSpans.LinkTouchMovementMethod.instance
                    }
                    usedBook.getPreferredFormat()?.let { format ->
                        var sizeInMb = format.size.toDouble() / 1024.0 / 1024.0
                        var sizeLabel = R.string.mb
                        if (sizeInMb.roundToInt() == 0) {
                            sizeInMb = format.size.toDouble() / 1024.0
                            sizeLabel = R.string.kb
                        }
                        val durationText = when (usedBook.getCatalogType()) {
                            ProductType.AUDIOBOOKS -> {
                                // getDuration is in seconds. 5430 gives 1 hour (5430 / 3600) and
                                // 30 minutes (1830 / 60). Parts that are zero are left out, and
                                // when both are zero the unknown string stands before the size.
                                val totalSeconds = usedBook.getDuration()
                                val hours =
                                    (totalSeconds / 3600L).toInt()
                                val minutes =
                                    (totalSeconds % 3600L / 60).toInt()
                                val sb = StringBuilder()
                                if (hours > 0) {
                                    sb.append(
                                        this.resources.getQuantityString(
                                            R.plurals.hours,
                                            hours,
                                            hours
                                        )
                                    )
                                }
                                if (minutes > 0) {
                                    if (sb.length > 0) sb.append(" ")
                                    sb.append(
                                        this.resources.getQuantityString(
                                            R.plurals.minutes,
                                            minutes,
                                            minutes
                                        )
                                    )
                                }
                                (if (sb.length > 0) sb.toString() else this.getString(R.string.unknown)) + ", " + sizeInMb.roundToInt() + " " + this.getString(sizeLabel)
                            }
                            // Ebooks show only the size. Any other catalog type throws here, so
                            // bindBook fails for a book that has a preferred format and another
                            // type.
                            ProductType.EBOOKS -> sizeInMb.roundToInt().toString() + " " + this.getString(sizeLabel)
                            else -> throw RuntimeException("Unsupported product type")
                        }
                        // Without a preferred format, the duration view keeps its previous text.
                        fragmentBookBinding.g.text = durationText
                    }
                    usedBook.getRoleNames(mainActivity, "reader", true).let { reader ->
                        if (reader.isNotEmpty()) {
                            // The reader names are put into readers_format before HTML parsing,
                            // and the line is hidden when there are none.
                            val readerHtml =
                                HtmlCompat.fromHtml(
                                    this.getString(R.string.readers_format, reader),
                                    HtmlCompat.FROM_HTML_MODE_LEGACY
                                )
                            val builder = SpannableStringBuilder(readerHtml)
                            for (span in builder.getSpans(
                                0,
                                readerHtml.length,
                                URLSpan::class.java
                            )) {
                                LinkSpans.replaceUrlSpanWithLinkColor(builder, span, mainActivity, null)
                            }
                            readersTextView.text = builder
                            readersTextView.movementMethod = LinkSpans.LinkTouchMovementMethod.instance
                            readersTextView.visibility = 0
                        } else {
                            readersTextView.visibility = 8
                        }
                    }
                    // When collapsed, the preview is the first sentence, or the first two when the
                    // first is under 20 characters (such as "Hi there."). A details link with the
                    // "imob:details" target follows it, and its click goes to the callback passed
                    // to replaceUrlSpanWithLinkColor.
                    usedBook.descriptionText?.let { desc ->
                        if (desc.isNotEmpty()) {
                            // Stays true, so the full text is shown, when the description is
                            // already expanded or the first-sentence pattern finds nothing.
                            var detailsVisible = true
                            if (!this.expanded) {
                                val matcher = firstSentencePattern.matcher(desc)
                                if (matcher.find()) {
                                    detailsVisible = false
                                    val sb = StringBuilder()
                                    // For "It works. Version 2.5 is out! More." the first match is
                                    // "It works." (9 characters), so the two-sentence pattern runs
                                    // and gives "It works. Version 2.5 is out!". The dot in 2.5
                                    // does not end a sentence because no whitespace follows it.
                                    val shortDesc = matcher.group().trim()
                                    if (shortDesc.length < 20) {
                                        val matcher3: Matcher =
                                            firstTwoSentencesPattern.matcher(desc)
                                        if (matcher3.find()) {
                                            val twoSentences = matcher3.group().trim()
                                            if (twoSentences.isNotEmpty()) {
                                                sb.append(twoSentences)
                                            }
                                        }
                                    }
                                    // If the two-sentence match failed or was blank, the preview
                                    // falls back to the first sentence alone.
                                    if (sb.length == 0) {
                                        sb.append(shortDesc)
                                    }
                                    // The label is upper-cased in the default locale and written
                                    // as an anchor, so fromHtml turns it into a URLSpan that the
                                    // loop below replaces.
                                    val descriptionDetailsLabel =
                                        String.format(
                                            Locale.getDefault(),
                                            "   <a href=\"%s\">%s</a>",
                                            "imob:details",
                                            this.getString(R.string.description_details)
                                                .uppercase(Locale.getDefault())
                                        )
                                    sb.append(descriptionDetailsLabel)
                                    val descPreviewSpanned =
                                        HtmlCompat.fromHtml(sb.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                                    val previewBuilder =
                                        SpannableStringBuilder(descPreviewSpanned)
                                    for (span in previewBuilder.getSpans(
                                        0,
                                        descPreviewSpanned.length,
                                        URLSpan::class.java
                                    )) {
                                        // The details link shows the full description.
                                        LinkSpans.replaceUrlSpanWithLinkColor(
                                            previewBuilder,
                                            span,
                                            mainActivity,
                                        ) {
                                            // Setting expanded first stops later bindBook calls
                                            // from collapsing the text again.
                                            expanded = true
                                            fragmentBookBinding.f.setText(description)
                                        }
                                    }
                                    // The preview is shown at once. detailsVisible is false, so
                                    // the full text built below is only stored.
                                    textSwitcherDescription.setText(previewBuilder)
                                }
                            }
                            // Each run of tabs and line breaks becomes a single <br/>, because
                            // fromHtml would otherwise fold them into spaces.
                            val descNoLineBreaks = desc.trim().replace(Regex("[\t\n\r]+"), "<br/>")
                            val descSpanned = HtmlCompat.fromHtml(descNoLineBreaks, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            val linkedDesc = SpannableString(descSpanned)
                            // Linkify runs on a separate copy with mask 1, which is
                            // Linkify.WEB_URLS. Its URL spans are copied into descBuilder only
                            // where no URL span already covers that range, so anchors from the
                            // HTML are not doubled.
                            Linkify.addLinks(linkedDesc, 1)
                            val descBuilder = SpannableStringBuilder(descSpanned)
                            for (link in linkedDesc.getSpans(0, linkedDesc.length, URLSpan::class.java)) {
                                val linkStart = linkedDesc.getSpanStart(link)
                                val linkEnd = linkedDesc.getSpanEnd(link)
                                if (descBuilder.getSpans(linkStart, linkEnd, URLSpan::class.java).isEmpty()) {
                                    descBuilder.setSpan(link, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            }
                            // Every URL span, whether from the HTML or from Linkify, then gets the
                            // link colour, with no click callback.
                            for (span in descBuilder.getSpans(
                                0,
                                descSpanned.length,
                                URLSpan::class.java
                            )) {
                                LinkSpans.replaceUrlSpanWithLinkColor(
                                    descBuilder,
                                    span,
                                    mainActivity,
                                    null
                                )
                            }
                            // A subSequence copy is stored, so later edits to descBuilder do not
                            // reach the stored text.
                            val fullDescription = descBuilder.subSequence(
                                0,
                                descBuilder.length
                            )
                            description = fullDescription
                            if (detailsVisible) {
                                textSwitcherDescription.setText(fullDescription)
                            }
                        }
                    }
                    // An age of 16 shows "16+"; a missing rating or age hides the label.
                    usedBook.ageRating?.age?.let { age ->
                        ageLabelTextView.text = "$age+"
                        ageLabelTextView.visibility = 0
                    } ?: run {
                        ageLabelTextView.visibility = 8
                    }
                    fragmentBookBinding.a.visibility = 0
                    // The title comes from getTitle, which reads book.title, and is refreshed now
                    // that the book is bound.
                    mainActivity.updateTitle(this)
                }
            }
            // These run even without a MainActivity or a binding, because they need only a context
            // and use safe calls.
            this.updateButtonState()
            this.updateSimilarBooks()
            try {
                // The back-stack depth serves as the screen id. parentFragmentManager throws
                // IllegalStateException when the fragment is not attached, and the event is then
                // skipped.
                logScreenEvent(parentFragmentManager.backStackEntryCount, "load")
            } catch (e: IllegalStateException) {
            }
        } else {
            (activity as MainActivity?)?.let { mainActivity ->
                if (!mainActivity.isFinishing) {
                    // 0 is Toast.LENGTH_SHORT. Without a book the screen cannot render, so it
                    // leaves by popping the back stack; popBackStack throws IllegalStateException
                    // once state is saved, and that is ignored.
                    Toast.makeText(mainActivity, getString(R.string.failed_to_load_book_data), 0)
                        .show()
                    try {
                        mainActivity.supportFragmentManager.popBackStack()
                    } catch (e: IllegalStateException) {
                    }
                }
            }
        }
    }

    fun showPurchaseDialog(
        autoDownloadArg: Boolean,
        triggerArg: AdTrigger
    ) {
        // Pauses playback through a local broadcast before the dialog opens.
        val forcePause = Intent("player.command")
        forcePause.putExtra("player.command", "player.force_pause")
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(forcePause)
        val proceedAction = ProceedAction(autoDownloadArg, this)
        // createDialog may return null; in that case proceedAction runs at once with no dialog.
        val purchaseDialog = this.purchaseDialogsHelper.createDialog(
            triggerArg,
            "Book screen",
            this.user,
            this.inAppHelper.getActiveSubscription() != null,
            this.book,
            proceedAction
        )
        if (purchaseDialog != null) {
            purchaseDialog.show(this.childFragmentManager, purchaseDialog.tag)
        } else {
            proceedAction.invoke()
        }
    }

    fun updateSimilarBooks() {
        // A non-empty series collection list shows the similar section; a null or empty list hides
        // it.
        val collections = this.book?.seriesCollections
        if (collections != null && collections.isNotEmpty()) {
            if (this.similarAdapter == null) {
                val adapter = CollectionAdapter(
                    this.book!!.getCatalogType(),
                    requireContext()
                )
                this.similarAdapter = adapter
                // The adapter is built once, from the book's catalog type and the current context,
                // and its item events go to MainResultCallback with index 2.
                adapter.listener = MainResultCallback(this, 2)
                binding?.o?.adapter = adapter
            }
            // Every call passes the whole list, so repeated calls replace the contents instead of
            // adding to them.
            this.similarAdapter?.updateCollections(collections.size, collections)
            binding?.let { it.n.show() }
        } else {
            binding?.let { it.n.hide() }
        }
    }

    fun onDownloadClicked() {
        // refreshConnectivity(true) must report a connection, or the click is ignored.
        if (this.networkHelper.refreshConnectivity(true)) {
            this.context?.let { context ->
                this.book?.let { book ->
                    if (this.user.prefUtilsAlias.isSubscriptionActive() || book.isPurchased) {
                        // This is the same access check as in startDownload. Without access, the
                        // download-button purchase dialog is shown instead.
                        when (book.getDownloadState(context, this.booksManager, this.prefUtils)) {
                            0, 3 -> {
                                // Runtime notification permission exists only from API 33, so
                                // older versions start the download at once.
                                if (Build.VERSION.SDK_INT < 33) {
                                    this.startDownload()
                                } else {
                                    this.activity?.let { activity ->
                                        if (ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") == 0) {
                                            this.startDownload()
                                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.POST_NOTIFICATIONS")) {
                                            // When a rationale is due and the preference says the
                                            // permission was asked for before, the download starts
                                            // anyway and a dialog reports the refusal. Otherwise a
                                            // rationale dialog appears, and its buttons call
                                            // OptionsListener with index 0 or 1.
                                            if (this.prefUtils.getBooleanOr("has_requested_notifications_permission", false)) {
                                                this.startDownload()
                                                val builder = AlertDialog.Builder(this.activity)
                                                builder.setTitle(R.string.notification_permission_declined)
                                                builder.setMessage(R.string.notification_permission_declined_description)
                                                builder.setPositiveButton(R.string.ok, null)
                                                builder.show()
                                            } else {
                                                AlertDialog.Builder(activity).let { builder ->
                                                    builder.setTitle(R.string.notification_permission_required)
                                                    builder.setMessage(R.string.notification_permission_rationale)
                                                    builder.setPositiveButton(
                                                        R.string.ok,
                                                        OptionsListener(
                                                            this@BookFragment,
                                                            0
                                                        )
                                                    )
                                                    builder.setNegativeButton(R.string.cancel, OptionsListener(this@BookFragment, 1))
                                                    builder.show()
                                                }
                                            }
                                        } else {
                                            // On the first request, the answer arrives through
                                            // permissionLauncher's callback.
                                            this.permissionLauncher?.launch("android.permission.POST_NOTIFICATIONS")
                                        }
                                    }
                                }
                            }
                            1 -> {
                                // In state 1 the download command is sent again with the book
                                // JSON, and the indicator is set to 3.
                                val downloadIntent = Intent(context, DownloadManager::class.java)
                                downloadIntent.action = "dlmgr.download"
                                downloadIntent.putExtra("dlmgr.book", book.toJson2())
                                context.startService(downloadIntent)
                                this.loadingIndicator?.setState(3)
                            }
                        }
                    } else {
                        this.showPurchaseDialog(false, AdTrigger.DOWNLOAD_BUTTON)
                    }
                }
            }
        }
    }

    /** Runs once the notification permission prompt is answered, granted or not. */
    fun afterNotificationPermission() {
        startDownload()
    }

    /**
     * The access check is repeated here because this method is also reached from
     * afterNotificationPermission.
     */
    fun startDownload() {
        this.context?.let { context ->
            this.book?.let { book ->
                if (this.user.prefUtilsAlias.isSubscriptionActive() || book.isPurchased) {
                    viewModel.viewModelScope.launch(viewModel.coroutineContext) { viewModel.viewedBooksDataSource.moveToFront(book) }
                    // The indicator is set to state 1 and seeded with the stored progress, so a
                    // resumed download starts from its last known value instead of zero.
                    this.loadingIndicator?.setState(1)
                    val progress = this.booksManager.getStoredProgress(book.id)
                    this.loadingIndicator?.setProgress(progress)
                    val intent = Intent(context, DownloadManager::class.java)
                    intent.action = "dlmgr.download"
                    intent.putExtra("dlmgr.book", book.toJson2())
                    // The service starts with the "dlmgr.download" action and the book as JSON;
                    // progress comes back through the broadcasts registered in onResume.
                    context.startService(intent)
                }
            }
        }
    }

    fun updateButtonState() {
        this.book?.let { book ->
            this.context?.let { context ->
                val downloadState = book.getDownloadState(context, this.booksManager, this.prefUtils)
                // The indicator shows the raw download state, and progress is read only for state
                // 1.
                this.loadingIndicator?.setState(downloadState)
                if (downloadState == 1) {
                    this.loadingIndicator?.setProgress(this.booksManager.getStoredProgress(book.id))
                }
                if (book.getCatalogType() == ProductType.EBOOKS) {
                    // For ebooks, binding.i is disabled while the state is 1 and enabled for any
                    // other state.
                    binding?.i?.isEnabled = downloadState != 1
                }
            }
        }
    }

    fun updateActionButton() {
        // The button works for a book that is published or purchased; a null book takes the
        // unavailable branch.
        if ((this.book != null && this.book!!.isPublished) || (this.book != null && this.book!!.isPurchased)) {
            binding?.i?.setOnClickListener(ClickHandler(this, 0))
            binding?.i?.isEnabled = true
            binding?.let { it.i.setTextColor(resources.getColor(R.color.white, null)) }
            // Audiobooks and ebooks each get their own background and label; any other catalog
            // type throws.
            when (this.book?.getCatalogType()) {
                ProductType.AUDIOBOOKS -> {
                    binding?.i?.setBackgroundResource(R.drawable.listen_background)
                    binding?.i?.text = this.getString(R.string.listen_short)
                }

                ProductType.EBOOKS -> {
                    binding?.i?.setBackgroundResource(R.drawable.read_background)
                    binding?.i?.text = this.getString(R.string.read)
                }

                else -> {
                    throw RuntimeException("Unsupported product type")
                }
            }
        } else {
            // An unavailable book gets the brown style, a disabled button and no click listener,
            // so a handler left from an earlier bind cannot fire.
            binding?.i?.setBackgroundResource(R.drawable.rounded_rect_brown_background)
            binding?.i?.isEnabled = false
            binding?.i?.text = this.getString(R.string.book_temporarily_unavailable)
            binding?.let {
                it.i.setTextColor(resources.getColor(R.color.fixed_brown, null))
            }
            binding?.i?.setOnClickListener(null)
        }
    }

    companion object {
        /**
         * Matches from the first character that is neither whitespace nor ., ! or ?, up to a
         * terminator (with an optional quote) followed by whitespace or a line end. Terminators
         * not followed that way, as in "2.5", stay inside the sentence. MULTILINE lets $ match at
         * every line end.
         */
        private val firstSentencePattern: Pattern = Pattern.compile(
            "[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$)",
            Pattern.COMMENTS or Pattern.MULTILINE
        )
        /**
         * The first sentence is matched the same way, but it must be followed by whitespace and a
         * non-terminator, or end there. An optional second sentence, built the same way, comes
         * after it.
         */
        private val firstTwoSentencesPattern: Pattern = Pattern.compile(
            "[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s+[^.!?]|$)(?:\\s+[^.!?]+(?:[.!?](?!['\"]?\\s|$)[^.!?]*)*[.!?]?['\"]?(?=\\s|$))?",
            Pattern.COMMENTS or Pattern.MULTILINE
        )
    }
}
