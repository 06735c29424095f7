/*
 * Shows the remote (cloud) book lists for one product type and reacts to user actions on them. The
 * view model is built lazily by a factory that reads productType when it is first used. onCreate
 * starts four collectors, one each for remote books, favorites, recommendations and viewed books.
 * Each collector runs only while the fragment is resumed and gets the fragment itself. Product
 * type and query are saved to the bundle and restored in onCreate and again in
 * onViewStateRestored.
 */
package com.zenvivex.mirelia.ui.mybooks

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.RemoteBooksFragmentBinding
import com.zenvivex.mirelia.infrastructure.adapters.RemoteBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import factory.ViewModelFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RemoteBooksFragment : Hilt_RemoteBooksFragment() {

    @Inject lateinit var booksManager: BooksManager
    @Inject lateinit var viewModelFactory: ViewModelFactory
    @Inject lateinit var trackingUtils: TrackingUtils
    @Inject lateinit var router: Router

    /**
     * Created on first access, and the factory reads productType only at that moment. A later
     * change to productType does not reach an existing view model, so the type must be set before
     * anything touches viewModel, query or the collectors.
     */
    private val viewModel: RemoteBooksViewModel by viewModels(
        factoryProducer = { RemoteBooksViewModel.Factory(viewModelFactory, productType) }
    )

    var binding: RemoteBooksFragmentBinding? = null
        private set

    /**
     * Stays AUDIOBOOKS when the fragment is built without newInstance and has no saved state.
     */
    private var productType = ProductType.AUDIOBOOKS

    /**
     * Reading or writing this creates the view model if it does not exist yet.
     */
    var query: String?
        get() = viewModel.query
        set(query) {
            viewModel.query = query
        }

    /**
     * Built once per fragment instance and kept across view recreations. onDestroyView only
     * detaches it from the old RecyclerView.
     */
    val adapter by lazy {
        RemoteBooksAdapter(
            productType,
            { viewModel.loadFavorites() },
            booksManager,
            RemoteBooksFragmentDeleteListener(this@RemoteBooksFragment),
            { router.routeToFavorites(productType) },
            { router.routeToRecommendations(productType) }
        )
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        // The bundle is null on a first creation, so the defaults and the newInstance type are
        // kept.
        if (savedInstanceState == null) return
        // The type goes first: setting query creates the view model, whose factory reads it.
        if (savedInstanceState.containsKey(PRODUCT_TYPE)) {
            productType = ProductType.fromValue(savedInstanceState.getInt(PRODUCT_TYPE))
        }
        if (savedInstanceState.containsKey(QUERY)) {
            query = savedInstanceState.getString(QUERY)
        }
    }

    fun sendEvent(eventName: String, value: Int) {
        trackingUtils.trackEvent(eventName, "my_books_cloud", value)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restoreState(savedInstanceState)
        // Each flow gets its own coroutine, so one collector cannot block the others.
        // repeatOnLifecycle cancels collection when the fragment drops below RESUMED and starts it
        // again on the next resume.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.remoteBooksFlow.collect(RemoteBooksFlowCollector(this@RemoteBooksFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.favoritesFlow.collect(FavoritesFlowCollector(this@RemoteBooksFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.recommendationsFlow.collect(RecommendationsFlowCollector(this@RemoteBooksFragment))
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.viewedBooksFlow.collect(ViewedBooksFlowCollector(this@RemoteBooksFragment))
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = RemoteBooksFragmentBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        // Detaches the long-lived adapter before the binding is dropped, so the adapter no longer
        // refers to the destroyed RecyclerView.
        binding?.remoteBooksStatefulLayout?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // A null query is left out, and restoreState then leaves the view model's query untouched.
        query?.let { outState.putString(QUERY, it) }
        // The ordinal is written here, and restoreState turns it back with ProductType.fromValue.
        outState.putInt(PRODUCT_TYPE, productType.ordinal)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val localBooksRecyclerView = binding?.remoteBooksStatefulLayout?.recyclerView
        // A fresh view arrives after each onCreateView, so the layout manager, divider and adapter
        // are attached again every time.
        localBooksRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        localBooksRecyclerView?.addItemDecoration(
            DividerItemDecoration(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.divider, null
                )
            )
        )
        localBooksRecyclerView?.adapter = adapter
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Applies the same saved values a second time. By now the view model may exist, in which
        // case only the query takes effect.
        restoreState(savedInstanceState)
    }

    /**
     * Adds to the click callbacks a delete that also names the adapter section the book came from.
     */
    interface BookDeleteListener : BookClickListener {
        fun delete(book: Book, section: RemoteBooksAdapter.Section)
    }

    private inner class DeleteClickListener(private val book: Book, private val section: RemoteBooksAdapter.Section) :
        DialogInterface.OnClickListener {

        /**
         * which is the pressed dialog entry, and only entry DELETE_ITEM (0) asks the view model to
         * delete. Any other choice does nothing.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DELETE_ITEM) viewModel.delete(book, section)
        }
    }

    companion object {
        private const val PRODUCT_TYPE = "product_type"
        private const val QUERY = "query"
        private const val DELETE_ITEM = 0

        /**
         * The type is stored in a plain field, not in the fragment arguments. After recreation it
         * comes back only through onSaveInstanceState.
         */
        fun newInstance(productType: ProductType): RemoteBooksFragment {
            val fragment = RemoteBooksFragment()
            fragment.productType = productType
            return fragment
        }
    }
}
