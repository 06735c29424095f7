/*
 * Shows book search results in a RecyclerView, as a grid on tablets and as a list with dividers
 * elsewhere. Books may arrive through setBooks before injection or view creation. They are kept in
 * books and handed to the adapter in onCreate and again in onViewCreated. setBooks only updates
 * the adapter. The empty or content state and the "load" event come from onDataLoaded, the
 * AdapterCallback method, while setActive sends a "screen" event.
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
import com.zenvivex.mirelia.infrastructure.adapters.BookSearchAdapter
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.Router
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.decorations.DividerItemDecoration
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class BookSearchFragment : AbsItemSearchFragment(), AdapterCallback {
  private var binding: FragmentSearchItemBinding? = null
  private var books: List<Book>? = null
  @Inject lateinit var router: Router
  @Inject lateinit var booksManager: BooksManager
  /**
   * Lazy because building the adapter reads the injected router and booksManager, so it must not
   * be created before injection.
   */
  private val adapter by lazy { BookSearchAdapter(router, booksManager) }


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    binding = FragmentSearchItemBinding.inflate(inflater, container, false)
    return binding?.root
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    searchType = "search_books"
    adapter.setAdapterCallback(this)
    // Applies any list stored before creation. Injection has run by this point, so the lazy
    // adapter can be built safely.
    adapter.setData(books)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun setBooks(books: List<Book>?) {
    this.books = books

    // Touching adapter before router is injected would fail in the lazy initializer, so an early
    // list is only stored and applied later in onCreate.
    if (this::router.isInitialized) {
      adapter.setData(books)
    }
  }

  override fun setPersons(persons: List<Author>?) {}

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
      val layoutManager: RecyclerView.LayoutManager
      var itemDecoration: RecyclerView.ItemDecoration? = null
      val recyclerView = binding?.searchRecycleView?.recyclerView
      if (resources.getBoolean(R.bool.is_tablet)) {
        layoutManager =
          GridLayoutManager(context, LayoutUtils.getColumns(resources.configuration))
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
      adapter.setData(books)
      // The container shows loading first. It shows content when the adapter has items and the
      // nothing_found message when books is a known empty list. While books is null it is left
      // loading.
      binding?.searchRecycleView?.showLoading("", R.drawable.search_empty, 0)

      if (getItemsCount() > 0) {
        binding?.searchRecycleView?.hideProgress()
        binding?.searchRecycleView?.showContent()
      } else if (books != null) {
        binding?.searchRecycleView?.showEmpty(
          R.string.nothing_found, R.drawable.search_empty, 0
        )
      }
  }

  override fun onDataLoaded(total: Int) {
    // Without a view there is nothing to update, and the "load" event is skipped as well.
    if (view == null) {
      return
    }

    binding?.searchRecycleView?.hideProgress()
    // Content is shown first and then replaced by the empty message when total is 0, so a zero
    // total always ends in the empty state.
    binding?.searchRecycleView?.showContent()
    if (total == 0) {
      binding?.searchRecycleView?.showEmpty(R.string.nothing_found, R.drawable.search_empty, 0)
    }
    sendEvent("load", total)
  }

  fun onErrorLoad() {
    binding?.searchRecycleView?.showError(R.string.nothing_found, R.drawable.search_empty, 0)
  }

  override fun setActive(active: Boolean) {
    super.setActive(active)

    if (active) {
      // A null books list counts as 0 results in the "screen" event.
      sendEvent("screen", books?.size ?: 0)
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
