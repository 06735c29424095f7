/*
 * Base class for the search result tabs. Subclasses receive book or author lists and report their
 * item counts. This class keeps each tab's active, prefixed and query state and turns it into
 * search tracking events through TrackingUtils. Subclasses set searchType in onCreate, and
 * sendEvent drops events until it is set.
 */
package com.zenvivex.mirelia.ui.search

import androidx.fragment.app.Fragment
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
abstract class AbsItemSearchFragment : Fragment() {
  private var isActive = false
  private var isPrefixedSearch = false
  var searchType: String? = null
  private var query: String? = null

  @Inject
  lateinit var trackingUtils: TrackingUtils
  var positionId = Int.MIN_VALUE

  abstract fun setBooks(books: List<Book>?)
  abstract fun setPersons(persons: List<Author>?)
  abstract fun getItemsCount(): Int
  open fun setActive(active: Boolean) {
    isActive = active
  }

  fun setPrefixedSearch(prefixedSearch: Boolean) {
    isPrefixedSearch = prefixedSearch
  }

  fun setQuery(query: String?) {
    this.query = query
  }

  fun sendEvent(eventName: String, total: Int) {
    // Events are dropped for inactive tabs, for prefixed searches, when the fragment is detached
    // (activity is null) and when searchType is unset. Otherwise, with 3 back-stack entries and a
    // total of 12, trackSearch gets listDepth 3 and results 12; if reading the back stack throws,
    // the depth falls back to 0.
    if (!isActive || isPrefixedSearch) {
      return
    }
    val hostActivity = activity ?: return
    val type = searchType ?: return

    val backStackCount = try {
      hostActivity.supportFragmentManager.backStackEntryCount
    } catch (ignored: Throwable) {
      0
    }

    trackingUtils.trackSearch(
      el = eventName,
      list = type,
      listOrder = null,
      itemsCount = 0,
      listDepth = backStackCount,
      query = query,
      results = total,
      isPrefixedSearch = false
    )
  }
}
