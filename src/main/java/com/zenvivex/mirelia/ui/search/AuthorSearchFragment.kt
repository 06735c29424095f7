/*
 * Shows author search results in a RecyclerView, as a grid on tablets and as a list with dividers
 * elsewhere. A list can arrive through setPersons before injection or view creation. It is kept in
 * persons and pushed into the adapter once the adapter can be built, in onCreate or in
 * onViewCreated. onDataLoaded switches the container between its empty and content states and
 * sends a "load" event, and setActive sends a "screen" event, both through the base sendEvent.
 */
package com.zenvivex.mirelia.ui.search

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.FragmentSearchItemBinding
import com.zenvivex.mirelia.infrastructure.adapters.AdapterCallback
import com.zenvivex.mirelia.infrastructure.adapters.AuthorSearchAdapter
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import network.NetworkHelper
import javax.inject.Inject

@AndroidEntryPoint
class AuthorSearchFragment : AbsItemSearchFragment(), AdapterCallback {
  private var binding: FragmentSearchItemBinding? = null

  private var persons: List<Author>? = null
  @Inject lateinit var router: Router
  @Inject lateinit var networkHelper: NetworkHelper
  @Inject lateinit var booksManager: BooksManager
  /**
   * Lazy because building the adapter reads the injected router, networkHelper and booksManager,
   * so it must not be touched before injection.
   */
  private val adapter by lazy { AuthorSearchAdapter(router, networkHelper, booksManager) }


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentSearchItemBinding.inflate(inflater, container, false)
    return binding!!.root
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    adapter.setAdapterCallback(this)
    searchType = "search_person"

    // Replays a list stored before creation. onDataLoaded then returns early because no view
    // exists yet, so the visible state is settled later in onViewCreated.
    if (persons != null) {
      setPersons(persons)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun setBooks(books: List<Book>?) {}

  override fun setPersons(persons: List<Author>?) {
    this.persons = persons

    // Touching adapter before router is injected would fail inside the lazy initializer, so a list
    // that comes earlier is only stored and applied in onCreate.
    if (this::router.isInitialized) {
      adapter.setData(persons)
    }
    onDataLoaded(persons?.size ?: 0)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val layoutManager: RecyclerView.LayoutManager
    var itemDecoration: RecyclerView.ItemDecoration? = null

    val recyclerView = binding?.searchRecycleView?.recyclerView
    if (resources.getBoolean(R.bool.is_tablet)) {
      layoutManager = GridLayoutManager(context, LayoutUtils.getColumns(resources.configuration))
    } else {
      layoutManager = LinearLayoutManager(context)
      val dividerDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.divider, null)
      itemDecoration = DividerItemDecoration(dividerDrawable)
    }
    recyclerView?.layoutManager = layoutManager
    recyclerView?.setHasFixedSize(true)
    if (itemDecoration != null) {
      recyclerView?.addItemDecoration(itemDecoration)
    }
    recyclerView?.adapter = adapter
    adapter.setData(persons)

    // The container starts in the loading state. It shows content when the adapter has items and
    // the nothing_found message when persons is a known empty list. While persons is still null it
    // stays loading until setPersons is called.
    binding?.searchRecycleView?.showLoading("", R.drawable.search_empty, 0)
    if (getItemsCount() > 0) {
      binding?.searchRecycleView?.hideProgress()
      binding?.searchRecycleView?.showContent()
    } else if (persons != null) {
      binding?.searchRecycleView?.showEmpty(
        R.string.nothing_found,
        R.drawable.search_empty, 0
      )
    }
  }

  override fun onDataLoaded(total: Int) {
    // When there is no view, for example when setPersons runs from onCreate, both the UI update
    // and the "load" event are skipped.
    if (view == null) {
      return
    }

    binding?.searchRecycleView?.hideProgress()
    // Zero results show the nothing_found message; a null list also arrives here as 0 through
    // setPersons.
    if (total == 0) {
      binding?.searchRecycleView?.showEmpty(R.string.nothing_found, R.drawable.search_empty, 0)
    } else {
      binding?.searchRecycleView?.showContent()
    }
    sendEvent("load", total)
  }

  fun onErrorLoad() {
    binding?.searchRecycleView?.showError(R.string.nothing_found, R.drawable.search_empty, 0)
  }

  override fun setActive(active: Boolean) {
    super.setActive(active)

    if (active) {
      sendEvent("screen", persons?.size ?: 0)
    }
  }

  override fun getItemsCount(): Int {
    return adapter.itemCount
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Only tablets use a grid, so only they rebuild the layout manager with the column count for
    // the new configuration. ViewUtils then refreshes the items from position 0 across
    // adapter.itemCount.
    if (resources.getBoolean(R.bool.is_tablet)) {
      val cardsRecyclerView = binding?.searchRecycleView?.recyclerView
      cardsRecyclerView?.setLayoutManager(
        GridLayoutManager(context, LayoutUtils.getColumns(newConfig))
      )
      ViewUtils.notifyRangeChanged(adapter, 0, adapter.itemCount, adapter.itemCount)
    }
  }
}
