/*
 * Shows a paged list of one author's books of one product type, audiobooks or ebooks. newInstance
 * sets author and productType. AuthorViewModelFactory hands both to AuthorBooksViewModel, whose
 * paging flow is collected while the fragment is resumed and passed to a PlaybackFlowCollector of
 * kind 7. Both values are written to the Bundle in onSaveInstanceState: the author as Gson JSON,
 * the type as its ordinal. They are read back in onCreate, onCreateView and onViewCreated. Tablets
 * get a grid whose span is rebuilt on configuration change, phones a vertical list, and a click on
 * a book reaches router.showBook through BookClickListener kind 0.
 */
package authorbooks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.TrackingUtils as AnalyticsTracker
import app.billing.BookDiffCallback
import app.billing.Navigator
import app.billing.ContentType as ProductType
import app.billing.ContentTypeCompanion
import app.billing.SubscriptionUtils
import app.bookmark.ProgressSyncManager
import app.collections.BooksListAdapter
import app.injection.AuthorViewModelAssistedFactory
import app.playback.PlaybackFlowCollector
import app.support.concat3
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.ui.MainActivity
import com.google.gson.Gson
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.ui.callbacks.ScreenEventListener

@AndroidEntryPoint
class AuthorBooksFragment : RestartController(), ScreenEventListener {
    /**
     * Non-null only between onCreateView and onDestroyView, which is why every use goes through a
     * safe call.
     */
    private var binding: FragmentRecyclerBinding? = null
    /**
     * Must be non-null by the time viewModel is first read, because the factory lambda applies !!
     * to it.
     */
    var author: Author? = null
    @Inject
    lateinit var viewModelFactory: AuthorViewModelAssistedFactory
    @Inject
    lateinit var booksManager: ProgressSyncManager
    @Inject
    lateinit var trackingUtils: AnalyticsTracker
    @Inject
    lateinit var router: Navigator

    /**
     * Defaults to AUDIOBOOKS unless newInstance or saved state overwrites it; getTitle and the
     * view model both read it.
     */
    var productType = ProductType.AUDIOBOOKS


    /**
     * Lazy, so the adapter is built on first use, after field injection has supplied booksManager.
     */
    private val adapter by lazy {
        BooksListAdapter(booksManager,
                BookClickListener(0, this@AuthorBooksFragment),
                BookDiffCallback)
    }

    /** The list's paging adapter, as the page collector (PlaybackFlowCollector kind 7) fills it. */
    val booksAdapter: BooksListAdapter get() = adapter

    /**
     * The lambda runs only when no view model exists yet for this fragment. A later change to
     * author or productType does not reach an existing view model.
     */
    private val viewModel by viewModels<AuthorBooksViewModel> {
        AuthorViewModelFactory(viewModelFactory, author!!, productType)
    }

    /**
     * Any type other than EBOOKS shows the audiobooks label; with EBOOKS and an author, the result
     * is the ebooks label, ": " and the author's full name, and it ends in ": " with no name if
     * author is null.
     */
    override fun getTitle(): String =
        concat3(
                getString(if (productType == ProductType.EBOOKS) R.string.ebooks
                else R.string.audiobooks)
                , ": ", author?.fullName ?: "")

    override fun logScreenEvent(flag: Int, screenName: String) {
        // Returns without logging when author or its id is null.
        trackingUtils.logScreenView(author?.id ?: return, flag, "screen", "author", "author_id")
    }

    private fun createLayoutManager(
            newConfig: Configuration
    ): LinearLayoutManager {
        // GridLayoutManager is a LinearLayoutManager subclass, so both branches match the return
        // type; the span count comes from SubscriptionUtils.getOrientationType for the given
        // configuration.
        return if (resources.getBoolean(R.bool.is_tablet)) {
            GridLayoutManager(context, SubscriptionUtils.getOrientationType(newConfig))
        } else
            LinearLayoutManager(
                    context,
                    RecyclerView.VERTICAL,
                    false)
    }

    /**
     * Safe to run more than once, since each call only reassigns from the same Bundle. A present
     * author key with a null string or unparseable JSON sets author to null, which makes the later
     * !! in the view model factory throw.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState?.containsKey(KEY_PRODUCT_TYPE) == true) {
            val index = savedInstanceState.getInt(KEY_PRODUCT_TYPE)
            productType = ContentTypeCompanion.fromIndex(index)
        }
        if (savedInstanceState?.containsKey(KEY_AUTHOR) == true) {
            val authorJson = savedInstanceState.getString(KEY_AUTHOR)
            val savedAuthor = authorJson?.let {
                try {
                    Gson().fromJson(it, Author::class.java)
                } catch (e: Throwable) {
                    null
                }
            }
            author = savedAuthor
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only tablets rebuild, since only their layout manager depends on the configuration;
        // notifyDataSetChanged makes the items bind again under the new grid.
        if (resources.getBoolean(R.bool.is_tablet)) {
            binding?.let {
                it.recyclerView.layoutManager = createLayoutManager(newConfig)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
        // viewModel is first touched here, after restoreState, so author is already restored.
        // Collection restarts on every resume and stops on pause, and the flow's cachedIn scope
        // keeps loaded pages across restarts.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.pagingFlow.collect(PlaybackFlowCollector(7, this@AuthorBooksFragment))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = FragmentRecyclerBinding.inflate(inflater, container)
        restoreState(savedInstanceState)
        return binding?.root
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarElevation(
                resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // restoreState maps this index back through ContentTypeCompanion.fromIndex, so both sides
        // must use the same numbering.
        outState.putInt(KEY_PRODUCT_TYPE, productType.ordinal)
        val savingData = author?.let {
            Gson().toJson(it)
        }
        // The key is left out when author is null, so restoreState then leaves author unchanged.
        if (savingData != null) {
            outState.putString(KEY_AUTHOR, savingData)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoreState(savedInstanceState)
        binding?.recyclerView?.layoutManager = createLayoutManager(resources.configuration)
        binding?.recyclerView?.setAdapter(adapter)
    }

    companion object {
        private const val KEY_PRODUCT_TYPE = "type"
        private const val KEY_AUTHOR = "author"

        /**
         * The values live only in fields, so after recreation they return only through
         * onSaveInstanceState and restoreState.
         */
        fun newInstance(author: Author, productType: ProductType) = AuthorBooksFragment().also {
            it.author = author
            it.productType = productType
        }
    }

}
