/*
 * Shows a paged list of recommended books for one product type by feeding the paging flow from
 * RecommendationsViewModel into a PagedBooksAdapter while the fragment is resumed. The product
 * type comes from the constructor or from saved state and is handed to the view model factory, so
 * restoreState in onCreate has to run before the view model is first read. Tablets get a grid
 * whose spans are rebuilt on each configuration change, and phones get a vertical list with
 * dividers. Tapping a book routes to that book's screen, and tracking events are sent under the
 * "recommendations" category.
 */
package com.zenvivex.mirelia.ui.mybooks

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callbacks.BookClickListener2
import callbacks.EventReceiver
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentRecyclerBinding
import com.zenvivex.mirelia.infrastructure.adapters.PagedBooksAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.BookComparator
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import factories.ViewModelAssistedFactory
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class RecommendationsFragment : Hilt_RecommendationsFragment, EventReceiver {

  @Inject
  lateinit var booksManager: BooksManager

  @Inject
  lateinit var trackingUtils: TrackingUtils

  @Inject
  lateinit var router: Router

  @Inject
  lateinit var viewModelFactory: ViewModelAssistedFactory

  /**
   * The factory reads productType only when viewModel is first accessed. That happens inside the
   * collector launched in onCreate, after restoreState, so the restored type is the one passed in.
   */
  private val viewModel: RecommendationsViewModel by viewModels {
    RecommendationsViewModel.Factory(viewModelFactory, productType)
  }

  /**
   * Non-null only between onCreateView and onDestroyView, which is why the other methods reach it
   * through ?. calls.
   */
  private var binding: FragmentRecyclerBinding? = null
  private var productType: ProductType = ProductType.AUDIOBOOKS
  /**
   * Built on first use and kept for the fragment's whole life, so data submitted by the onCreate
   * collector survives view recreation and is reattached in onViewCreated.
   */
  private val adapter: PagedBooksAdapter by lazy {
    PagedBooksAdapter(
        booksManager,
        object : BookClickListener2() {
          override fun onBookClick(book: Book) {
            router.routeToBookScreen(book)
          }
        },
        BookComparator
    )
  }

  constructor() : super()

  constructor(productType: ProductType) : this() {
    this.productType = productType
  }

  override fun getTitle(): String {
    return getString(R.string.you_may_like)
  }

  override val trackingScreenName: String
    get() = "Recommendations"

  /**
   * Every event uses the same category and forwards the caller's name and value unchanged.
   */
  override fun sendEvent(eventName: String, value: Int) {
    val category = "recommendations"
    trackingUtils.trackEvent(eventName, category, value)
  }

  /**
   * Create a GridLayoutManager or LinearLayoutManager based on the configuration.
   *
   * @param configuration actual configuration.
   * @return a GridLayoutManager or LinearLayoutManager.
   */
  private fun createLayoutManager(configuration: Configuration): RecyclerView.LayoutManager {
    val layoutManager: RecyclerView.LayoutManager
    if (resources.getBoolean(R.bool.is_tablet)) {
      // With a column count of 3, three view type 0 items share one row, while a full-width item
      // takes a row to itself.
      val spanCount: Int = LayoutUtils.AdSizeHelper.columnCount(configuration)
      val gridLayoutManager = GridLayoutManager(context, spanCount, RecyclerView.VERTICAL, false)
      layoutManager = gridLayoutManager
      gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        // View type 0 takes one cell, types 1, 4 and 5 take the whole row
        override fun getSpanSize(position: Int): Int =
          when (adapter.getItemViewType(position)) {
            0 -> 1
            1, 4, 5 -> spanCount
            else -> 0
          }
      }
    } else {
      layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }
    return layoutManager
  }

  /**
   * Restore the product type from the saved state bundle.
   *
   * @param bundle the saved state bundle.
   */
  private fun restoreState(bundle: Bundle?) {
    // A null bundle means there is no saved state, so the type from the constructor, or the
    // AUDIOBOOKS default, stays.
    if (bundle == null) return
    if (bundle.containsKey(typeKey)) {
      productType = ProductType.fromValue(bundle.getInt(typeKey))
    }
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Only tablets need a new manager, because only their column count depends on the
    // configuration; phones keep their linear manager.
    if (resources.getBoolean(R.bool.is_tablet)) {
      binding?.recycleView?.layoutManager = createLayoutManager(newConfig)
      // Asks ViewUtils to notify the adapter over the range from 0 to the item count, so every
      // item is laid out again with the new spans.
      ViewUtils.notifyItemsChanged(adapter, 0, adapter.itemCount, adapter.itemCount)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    restoreState(savedInstanceState)

    lifecycleScope.launch {
      // Collection stops on pause and restarts on resume. Because the flow is cached in the view
      // model, restarting gets the loaded pages again instead of starting from scratch.
      repeatOnLifecycle(Lifecycle.State.RESUMED) {
        viewModel.flow.collect {
          adapter.submitData(it)
        }
      }
    }
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    binding = FragmentRecyclerBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onDestroyView() {
    // Detaches the longer-lived adapter before the binding is dropped, so the RecyclerView being
    // destroyed no longer holds it.
    binding?.recycleView?.adapter = null
    binding = null
    super.onDestroyView()
  }

  override fun onDestroy() {
    super.onDestroy()
    binding = null
  }

  override fun onResume() {
    super.onResume()
    val appBarLayout = activity as? AppCompatActivity
    // The elevation is set again on every resume, taken from the headerbar_elevation dimension.
    appBarLayout?.supportActionBar?.elevation = resources.getDimensionPixelSize(R.dimen.headerbar_elevation).toFloat()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Stored as the enum ordinal; restoreState turns it back into a type through
    // ProductType.fromValue.
    outState.putInt(typeKey, productType.ordinal)
    super.onSaveInstanceState(outState)
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    binding?.recycleView?.layoutManager = createLayoutManager(resources.configuration)
    // Dividers are added only to the phone list, not to the tablet grid.
    if (!resources.getBoolean(R.bool.is_tablet)) {
      binding?.recycleView?.addItemDecoration(
          DividerItemDecoration(ResourcesCompat.getDrawable(resources, R.drawable.divider, null))
      )
    }

    binding?.recycleView?.adapter = adapter
  }

  companion object {
    /**
     * The bundle key shared by onSaveInstanceState and restoreState.
     */
    private const val typeKey = "type"
  }
}
