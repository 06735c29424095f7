/*
 * Builds one of eleven view models for ViewModelProvider through a single Factory class. Each
 * public constructor records an integer kind next to the holder object and the Book, Author or
 * ContentType argument that the chosen view model needs. create switches on that kind, casts the
 * holder back to the type its constructor took, pulls the remaining dependencies out of the
 * holder's switchProvider, and passes the argument through. The kind numbers in the constructors
 * and in the when branches must stay paired; a mismatch shows up only at runtime, as a
 * ClassCastException from one of the casts.
 */
package app.ui.author

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.ContentType
import app.billing.PreferenceStore
import app.book.BooksViewModel
import app.bookmark.BookmarksSync
import app.bookmark.ProgressSyncManager
import app.browse.SubgenreViewModel
import app.catalog.FavoritesDataSource
import app.catalog.HistoryCollection
import app.catalog.PurchaseCatalog
import app.catalog.RemoteBooksDataSource
import app.chapters.BookPlayerViewModel
import app.chapters.PlayerViewModel
import app.catalog.LocalCollection
import app.injection.FavoritesPagedProxyDataSourceFactory
import app.injection.FragmentComponentImpl
import app.injection.ProviderHolderH
import app.injection.ProviderHolderI
import app.injection.ProviderHolderJ
import app.injection.ProviderHolderK
import app.injection.ProviderHolderL
import app.injection.ProviderHolderM
import app.injection.ProviderHolderN
import app.injection.ProviderHolderO
import app.injection.ProviderHolderP
import app.injection.ProviderHolderR
import app.injection.ProviderHolderT
import app.injection.ProviderHolderU
import app.injection.ProviderHolderV
import app.injection.RecommendationsDataSourceFactory
import app.network.ApiServiceFactory
import app.mybooks.MyBooksViewModel
import app.mybooks.PagedBooksViewModel
import app.mybooks.MyBooksViewModel2
import app.noteworthy.NoteworthyViewModel
import app.login.ConnectivityViewModel
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import network.NetworkMonitor
import java.io.Serializable

/**
 * The private primary constructor keeps kind, holder and argument consistent, because only the
 * typed secondary constructors can set them. The holder is stored as Any and the argument as
 * Serializable, so their real types are recovered only by the casts in create.
 */
class AssistedViewModelFactory private constructor(
    private val kind: Int,
    private val factory: Any,
    private val argument: Serializable,
) : ViewModelProvider.Factory {
    /**
     * Constructors that take a Book map ProviderHolderO to 8, ProviderHolderP to 9 and
     * ProviderHolderU to 1. A new constructor needs a number that is unused here and a create
     * branch that casts to the same holder type.
     */
    constructor(assistedFactory: ProviderHolderO, book: Book) : this(8, assistedFactory, book)
    constructor(assistedFactory: ProviderHolderP, book: Book) : this(9, assistedFactory, book)
    constructor(assistedFactory: ProviderHolderU, book: Book) : this(1, assistedFactory, book)
    /**
     * Author is the only argument used by kind 0.
     */
    constructor(assistedFactory: ProviderHolderT, author: Author) : this(0, assistedFactory, author)

    /**
     * Constructors that take a ContentType cover kinds 2 to 7 and 10. Kind 10 has no explicit
     * branch and is handled by the else case of create.
     */
    constructor(assistedFactory: ProviderHolderV, type: ContentType) : this(2, assistedFactory, type)
    constructor(assistedFactory: ProviderHolderH, type: ContentType) : this(3, assistedFactory, type)
    constructor(assistedFactory: ProviderHolderI, type: ContentType) : this(4, assistedFactory, type)
    constructor(assistedFactory: ProviderHolderK, type: ContentType) : this(5, assistedFactory, type)
    constructor(assistedFactory: ProviderHolderM, type: ContentType) : this(6, assistedFactory, type)
    constructor(assistedFactory: ProviderHolderN, type: ContentType) : this(7, assistedFactory, type)
    constructor(assistedFactory: ProviderHolderR, type: ContentType) : this(10, assistedFactory, type)

    /**
     * The suppression is needed because each result is cast to T without checking it against
     * modelClass.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never read, so the view model returned depends only on the constructor
        // used. If a caller asks for a different class, this factory does not catch it, and the
        // failure surfaces where the caller uses the result.
        return when (kind) {
            // The first cast of factory smart-casts it for the rest of the branch, so later
            // factory.switchProvider accesses need no further cast. Every branch relies on this.
            0 -> AuthorViewModel(
                author = argument as Author,
                apiInterface = ((factory as ProviderHolderT).switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // This is app.book.BooksViewModel, which takes the starting book and both the
            // viewed-books history and the remote book source from the singleton component.
            1 -> BooksViewModel(
                initialBook = argument as Book,
                apiInterface = ((factory as ProviderHolderU).switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                viewedBooksDataSource = (factory.switchProvider.singletonComponent.historyCollectionProvider.get() as HistoryCollection),
                remoteBooksDataSource = (factory.switchProvider.singletonComponent.remoteBooksDataSourceProvider.get() as RemoteBooksDataSource),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // SubgenreViewModel needs only the product type, the API and the coroutine context.
            2 -> SubgenreViewModel(
                productType = argument as ContentType,
                apiInterface = ((factory as ProviderHolderV).switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // The fully qualified name picks app.mybooks.BooksViewModel, not the imported
            // app.book.BooksViewModel that branch 1 creates. Here the local collection is the data
            // source.
            3 -> app.mybooks.BooksViewModel(
                type = argument as ContentType,
                dataSource = ((factory as ProviderHolderH).switchProvider.singletonComponent.localCollectionProvider.get() as LocalCollection),
                apiInterface = (factory.switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // MyBooksViewModel takes only the type through its constructor. Its favorites
            // data-source factory is assigned inside also, before the instance is returned, so the
            // field is set before the caller can use it. This dependency comes from the holder's
            // component, cast to FragmentComponentImpl, not from the singleton component.
            4 -> MyBooksViewModel(
                type = argument as ContentType,
            ).also {
                it.favoritesPagedProxyDataSourceFactory = (
                    ((factory as ProviderHolderI).switchProvider.component as FragmentComponentImpl)
                        .dataSourceFactoryProvider
                        .get() as FavoritesPagedProxyDataSourceFactory
                    )
            } as T
            // Built the same way as kind 4: the paging factory is taken from the fragment
            // component's pagingSourceProvider and assigned as a field before the view model is
            // returned.
            5 -> PagedBooksViewModel(
                bookType = argument as ContentType,
            ).also {
                it.dataSourceFactory = (
                    ((factory as ProviderHolderK).switchProvider.component as FragmentComponentImpl)
                        .pagingSourceProvider
                        .get() as RecommendationsDataSourceFactory
                    )
            } as T
            // MyBooksViewModel2 gets its dependencies through the constructor: API, network
            // monitor, remote books, favorites and viewed-books history, all from the singleton
            // component.
            6 -> MyBooksViewModel2(
                type = argument as ContentType,
                apiInterface = ((factory as ProviderHolderM).switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                networkHelper = (factory.switchProvider.singletonComponent.networkMonitorProvider.get() as NetworkMonitor),
                remoteBooksDataSource = (factory.switchProvider.singletonComponent.remoteBooksDataSourceProvider.get() as RemoteBooksDataSource),
                favoritesDataSource = (factory.switchProvider.singletonComponent.favoritesDataSourceProvider.get() as FavoritesDataSource),
                viewedBooksDataSource = (factory.switchProvider.singletonComponent.historyCollectionProvider.get() as HistoryCollection),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // Same dependency set as kind 2, under the parameter names contentType and api.
            7 -> NoteworthyViewModel(
                contentType = argument as ContentType,
                api = ((factory as ProviderHolderN).switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // BookPlayerViewModel gets only bookmark syncing, not the API or user.
            8 -> BookPlayerViewModel(
                book = argument as Book,
                bookmarksManager = ((factory as ProviderHolderO).switchProvider.singletonComponent.bookmarksSyncProvider.get() as BookmarksSync),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            // PlayerViewModel takes the most dependencies of any branch. The application context
            // comes through Hilt's ApplicationContextModule, and the current User, progress sync
            // and preference store come from singleton providers.
            9 -> PlayerViewModel(
                book = argument as Book,
                appContext = ApplicationContextModule_ProvideContextFactory.provideContext((factory as ProviderHolderP).switchProvider.singletonComponent.applicationContextModule),
                bookmarksManager = (factory.switchProvider.singletonComponent.bookmarksSyncProvider.get() as BookmarksSync),
                user = (factory.switchProvider.singletonComponent.userProvider.get() as User),
                apiInterface = (factory.switchProvider.singletonComponent.apiInterfaceProvider.get() as ApiInterface),
                booksManager = (
                    factory.switchProvider.singletonComponent
                        .progressSyncManagerProvider
                        .get() as ProgressSyncManager
                ),
                prefUtils = (factory.switchProvider.singletonComponent.preferenceStoreProvider.get() as PreferenceStore),
                coroutineContext = ApiServiceFactory.provideCoroutineContext(
                    factory.switchProvider.singletonComponent.lifecycleModule,
                ),
            ) as T
            else -> {
                // Reached for kind 10, the only value the constructors produce outside 0 to 9, so
                // factory must be a ProviderHolderR.
                val type = argument as ContentType
                // This monitor is passed straight to ConnectivityViewModel. PurchaseCatalog gets a
                // separate instance from the fragment component's singletons below.
                val networkMonitor =
                    (factory as ProviderHolderR).switchProvider.singletonComponent.networkMonitorProvider.get() as NetworkMonitor
                // The billing store is built from the fragment component's own singleton component
                val componentSingletons = (factory.switchProvider.component as FragmentComponentImpl).singletonComponent
                // The networkMonitor argument and the coroutine context come from the holder's
                // singleton component. PurchaseCatalog takes its dependencies from componentSingletons
                // instead.
                ConnectivityViewModel(
                    type = type,
                    networkHelper = networkMonitor,
                    dataSource = PurchaseCatalog(
                        user = (componentSingletons.userProvider.get() as User),
                        networkHelper = (componentSingletons.networkMonitorProvider.get() as NetworkMonitor),
                        apiInterface = (componentSingletons.apiInterfaceProvider.get() as ApiInterface),
                        context = ApplicationContextModule_ProvideContextFactory.provideContext(componentSingletons.applicationContextModule),
                    ),
                    coroutineContext = ApiServiceFactory.provideCoroutineContext(
                        factory.switchProvider.singletonComponent.lifecycleModule,
                    ),
                ) as T
            }
        }
    }
}
