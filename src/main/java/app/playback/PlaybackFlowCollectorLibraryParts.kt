/*
 * Lets many unrelated consumers share one FlowCollector type. Each emitted value is cast to the
 * type its caseIndex branch expects and applied to source, which is also cast per branch, so
 * index, source and flow element type must agree or emit throws ClassCastException. Branches
 * update fragment lists and paging adapters, start ad and merchant-id work, and set subscription
 * promo state. Indexes 22 to 25 and the fallback branch act only when their Boolean flow emits
 * false, cancelling downloads or reloading a data source.
 */
package app.playback

import adservice.AdLoader
import adservice.AdRequest
import adservice.AdSourceType
import app.ads.AdsController
import app.ads.PlayerMode
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.paging.PagingData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import authorbooks.AuthorBooksFragment
import billing.AdapterUtils
import app.billing.SubscriptionRepository
import app.browse.CatalogFragment
import app.browse.GenreListFragment
import app.catalog.FavoritesDataSource
import app.catalog.HistoryCollection
import app.catalog.LocalCollection
import app.catalog.ProductCatalog
import app.catalog.PurchaseCatalog
import app.catalog.RemoteBooksDataSource
import app.chapters.BookPlayerViewModel
import app.chapters.BookmarkComparator
import app.chapters.ChaptersFragment
import app.collection.CollectionsFragment
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.ui.widgets.FavoriteButton
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout
import java.util.Timer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import app.login.ConnectivityViewModel
import login.SuggestedBooksFragment
import app.mybooks.BooksViewModel
import app.mybooks.FavoritesFragment
import mybooks.ProductListFragment
import app.mybooks.RecommendationsFragment
import tasks.IdleTask
import tasks.TaskRunner

// Out of the build: the kinds of app/playback/PlaybackFlowCollector.kt that no build file constructs
// (favourite button, subscription promo, catalog and genre lists, ad loader, collections, merchant id, product lists,
// favourites and recommendations paging, suggested books, the data sources' reload on log-out),
// moved out unchanged; the kinds that the build starts stay there.
/**
 * Flow collector whose behaviour is selected by [caseIndex]; [source] is the object it works on.
 */
class PlaybackFlowCollector<T>(val caseIndex: Int, val source: Any?) : FlowCollector<T> {

    constructor(channel: SendChannel<T>) : this(4, channel)

    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // Indexes without a branch of their own reach the final else, which expects a Boolean
        // value and a HistoryCollection source.
        when (caseIndex) {
            2 -> (source as FavoriteButton).updateState()
            3 -> emitIndexed(value as IndexedValue<*>)
            // The Unit value is passed unchanged to the source's e.
            5 -> (source as cj.e_2).e(value as Unit)
            6 -> {
                val active = value as Boolean
                val repo = source as SubscriptionRepository
                // true starts loading the active promo; false clears it to null at once.
                if (active) repo.loadActivePromo() else repo.activePromo = null
            }
            9 -> {
                val list = value as List<Any>
                val fragment = source as CatalogFragment
                // Every binding access is null-checked, so with no view only the UI steps are
                // skipped, while the adapter update below still runs.
                fragment.binding?.let { (it.stateLayout as StatefulRecycleLayout).hideLoading() }
                if (list.isEmpty()) {
                    fragment.binding?.let {
                        (it.stateLayout as StatefulRecycleLayout).showEmpty(R.string.nothing_found, R.drawable.search_empty)
                    }
                } else {
                    fragment.binding?.let { (it.stateLayout as StatefulRecycleLayout).showContent() }
                }
                // Hides the spinner whatever the result, whether the empty state or the content
                // was shown.
                fragment.binding?.let { (it.swipeRefresh as SwipeRefreshLayout).isRefreshing = false }
                val adapter = fragment.resultsAdapter
                val items = adapter.items
                // The old size is read before the items are replaced in place. For example, going
                // from 5 items to 3 calls notifyChanged with 0, 3 and 5.
                val size = items.size
                items.clear()
                items.addAll(list)
                AdapterUtils.notifyChanged(adapter, 0, items.size, size)
                try {
                    fragment.logScreenEvent(fragment.parentFragmentManager.backStackEntryCount, "load")
                } catch (e: IllegalStateException) {
                    // not attached to a fragment manager
                }
            }
            10 -> {
                val list = value as List<Any>
                val fragment = source as GenreListFragment
                // With no books adapter the list is dropped, but the spinner is still stopped and
                // the load still logged.
                fragment.booksAdapter?.setBooks(list)
                fragment.binding?.let { (it.swipeRefresh as SwipeRefreshLayout?)?.isRefreshing = false }
                try {
                    val count = fragment.parentFragmentManager.backStackEntryCount
                    fragment.trackingUtils.trackEvent(fragment.screenName, count, "load", "genre", "genre_id")
                } catch (e: IllegalStateException) {
                    // not attached to a fragment manager
                }
            }
            11 -> {
                val request = value as AdRequest
                val loader = source as AdLoader
                // The request is stored on the loader, then loading starts with the request's ad
                // unit id and the GENERAL source type.
                loader.request = request
                loader.loadAd(request.params.adUnitId, AdSourceType.GENERAL)
            }
            12 -> {
                val items = value as PagingData<Any>
                val fragment = source as CollectionsFragment
                fragment.collectionsAdapter.submitData(items)
            }
            13 -> {
                if (value as Boolean) {
                    val controller = source as AdsController
                    // Only a true value acts. The merchant id is read now, but it is applied in a
                    // new coroutine on the controller's scope, so emit does not wait for it.
                    val merchantId = controller.prefs.getMerchantId()
                    controller.scope.launch {
                        controller.applyMerchantId(merchantId)
                    }
                }
            }
            14 -> {
                val list = value as List<Any>
                val fragment = source as ProductListFragment
                val adapter = fragment.productsAdapter
                // The count before submitting is kept so notifyChanged gets both the new count and
                // the old one.
                val size = adapter.itemCount
                adapter.differ.submit(list, true)
                AdapterUtils.notifyChanged(adapter, 0, adapter.itemCount, size)
            }
            16 -> submitAndTrackLoad(value as PagingData<Book>)
            17 -> {
                val items = value as PagingData<Book>
                val fragment = source as RecommendationsFragment
                fragment.pagingAdapter.submitData(items)
            }
            20 -> {
                val list = value as List<Book>
                val fragment = source as SuggestedBooksFragment
                val adapter = fragment.booksAdapter
                // The whole list is wrapped as one fixed PagingData, so the paging adapter shows
                // it without loading further pages.
                adapter.submitData(PagingData.from(list))
            }
            22 -> {
                if (!(value as Boolean)) {
                    (source as LocalCollection).cancelAllDownloads()
                }
            }
            23 -> {
                if (!(value as Boolean)) {
                    val productListFragment = source as FavoritesDataSource
                    // bookIds is emptied before the reload, so the reload starts without the ids
                    // held before the false value.
                    productListFragment.bookIds.clear()
                    productListFragment.reload()
                }
            }
            24 -> {
                if (!(value as Boolean)) {
                    val productListFragment = source as PurchaseCatalog
                    // Indexes 24, 25 and the fallback differ only in the source type they reload.
                    productListFragment.reload()
                }
            }
            25 -> {
                if (!(value as Boolean)) {
                    val productListFragment = source as RemoteBooksDataSource
                    productListFragment.reload()
                }
            }
            else -> {
                if (!(value as Boolean)) {
                    val productListFragment = source as HistoryCollection
                    productListFragment.reload()
                }
            }
        }
    }


    @Suppress("UNCHECKED_CAST")
    suspend fun emitIndexed(p: IndexedValue<*>) {
        // The indexed value goes first to the holder's c flow, where emit may suspend until it is
        // accepted, and only then to b.
        val holder = source as com.google.firebase.messaging.x_2
        (holder.c as MutableSharedFlow<Any?>).emit(p)
        (holder.b as d4.h0_2).b(p)
    }

    suspend fun submitAndTrackLoad(items: PagingData<Book>) {
        val fragment = source as FavoritesFragment
        // The load event is logged after the paging data is submitted; with no fragment manager
        // attached, only the log is skipped.
        fragment.pagingAdapter.submitData(items)
        try {
            fragment.logScreenEvent(fragment.parentFragmentManager.backStackEntryCount, "load")
        } catch (e: IllegalStateException) {
            // not attached to a fragment manager
        }
    }
}
