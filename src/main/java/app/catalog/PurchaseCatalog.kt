/*
 * Fills the purchase catalog from the local cache and from the completed-sales API. Both loads
 * start in parallel at construction, so their order is not fixed. Each fetch appends to the shared
 * list and emits a snapshot through the inherited flow. updateBook swaps one held book and emits
 * that type's list again.
 */
package app.catalog

import android.content.Context
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import kotlinx.coroutines.launch
import network.NetworkMonitor

class PurchaseCatalog(
    user: User,
    private val networkHelper: NetworkMonitor,
    private val apiInterface: ApiInterface,
    context: Context
) : ProductCatalog(context, user) {

    override val cacheName: String = "purchases"

    init {
        scope.launch {
            loadCache()
        }

        // ANY is skipped because the base class's list lookups throw for it.
        scope.launch {
            for (productType in ContentType.values()) {
                if (productType == ContentType.ANY) continue
                fetchSales(productType)
            }
        }
    }

    suspend fun fetchSales(productType: ContentType) {
        // Without a token or a connection, this returns with nothing emitted.
        if (!user.prefUtils.hasAccessToken) return
        if (!networkHelper.refreshConnectivity(false)) return
        // Every type other than EBOOKS, including ANY, maps to the audiobook list.
        val products = if (productType == ContentType.EBOOKS) ebooks else audiobooks
        val result = apiInterface.getCompletedSales(productType.toString())
        // Sales are appended only for a non-null, successful response. A snapshot is emitted in
        // every success or failure case.
        result.onSuccess { response ->
            response?.takeIf { it.isSuccess() }?.sales?.let { products.addAll(it) }
            updates.emit(Pair(productType, products.toList()))
        }
        result.onFailure {
            updates.emit(Pair(productType, products.toList()))
        }
    }

    /** Replaces the held copy of the book (same id) with this one; a book not held is left out (the reader's kind 2). */
    suspend fun updateBook(book: Book) {
        val items = getItems(book.catalogType)
        // The held copy is found through Book's equals.
        val index = items.indexOf(book)
        if (index == -1) return
        items[index] = book
        updates.emit(book.catalogType to items.toList())
    }
}
