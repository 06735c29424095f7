/*
 * Holds the content type and an injected factory that the lazily built favorites pager reads.
 */
package app.mybooks

import androidx.lifecycle.ViewModel
import app.billing.ContentType
import app.injection.FavoritesPagedProxyDataSourceFactory

internal class MyBooksViewModel(
    val type: ContentType
) : ViewModel() {
    /**
     * Must be set before pager is first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var favoritesPagedProxyDataSourceFactory: FavoritesPagedProxyDataSourceFactory

    // Paged favorites flow, built on first access.
    internal val pager = lazy(PagerLambda(0, this))
}
