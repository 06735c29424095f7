package app.injection

// The names the screens give the graph's assisted factories, each the factory that its
// ProviderSwitch index creates (see ProviderSwitch and FragmentComponentImpl).
typealias ProviderHolderD = DownloadTaskFactory
typealias ProviderHolderH = DownloadListFactory
typealias ProviderHolderI = SubscriptionListFactory
typealias ProviderHolderJ = PlaylistFactory
typealias ProviderHolderK = SettingsListFactory
typealias ProviderHolderL = ProfileListFactory
typealias ProviderHolderM = SearchListFactory
typealias ProviderHolderN = BannerListFactory
typealias ProviderHolderO = BookmarkListFactory
typealias ProviderHolderP = ChapterListFactory
typealias ProviderHolderR = HistoryListFactory
typealias ProviderHolderT = AuthorListFactory
typealias ProviderHolderU = BookListFactory
typealias ProviderHolderV = ReviewListFactory
typealias ProviderHolderW = ReaderListFactory
typealias ProviderHolderX = GenreListFactory
typealias ProviderHolderY = CollectionListFactory
typealias ProviderHolderZ = SeriesListFactory

// The paging data-source factories that the view models hold, under their own names.
typealias RecommendationsDataSourceFactory = ProfileListFactory
typealias FavoritesPagedProxyDataSourceFactory = PlaylistFactory

// The my-books screens' view-model factories: the product list builds BooksViewModel (index 11),
// the remote list MyBooksViewModel2 (index 9), both through AssistedViewModelFactory.
typealias ViewModelAssistedFactory = DownloadListFactory
typealias ProductViewModelFactory = SearchListFactory
