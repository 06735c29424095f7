/*
 * Fragment-level component, built for one fragment. It holds the application and activity
 * components and a set of providers for fragment-scoped factories. Most of those providers come
 * from GeneralUtilsKt.singleCheckProvider, called with this component and a number. Several fields
 * are aliases that hold another field's provider, so screens reading different names get the same
 * provider. View-model factories come from the activity component, and view builders get only the
 * application component.
 */
package app.injection;

import app.network.LifecycleModule;
import app.support.GeneralUtilsKt;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import androidx.fragment.app.Fragment;

import dagger.internal.Provider;

public final class FragmentComponentImpl extends FragmentComponentBase {

  public final SingletonComponentImpl singletonComponent;
  /**
   * Kept so getHiltInternalFactoryFactory can delegate, giving fragments their activity's
   * view-model keys and builder.
   */
  public final ActivityComponentImpl activityComponent;
  public final LifecycleModule activityRetainedLifecycle;
  /**
   * Raw providers: get returns Object, so each reader casts to the factory type it expects.
   */
  public final Provider authorListFactoryProvider;
  public final Provider bookListFactoryProvider;
  public final Provider genreListFactoryProvider;
  public final Provider collectionListFactoryProvider;
  public final Provider chapterListFactoryProvider;
  public final Provider bannerListFactoryProvider;
  public final Provider reviewListFactoryProvider;
  public final Provider seriesListFactoryProvider;
  public final Provider searchListFactoryProvider;
  public final Provider readerListFactoryProvider;
  public final Provider historyListFactoryProvider;
  public final Provider bookmarkListFactoryProvider;
  public final Provider provideFragmentManagerProvider;
  public final Provider provideRecyclerViewAdapterProvider;
  public final Provider dataSourceFactoryProvider;
  public final Provider settingsListFactoryProvider;
  public final Provider pagingSourceProvider;
  public final Provider feedListFactoryProvider;
  public final Provider shelfListFactoryProvider;
  public final Provider trackListFactoryProvider;
  // The fragment-scoped factories under the names the screens and their Hilt bases read.
  public final Provider remoteBooksViewModelFactoryProvider;
  public final Provider productListViewModelFactoryProvider;
  /**
   * These four are typed, so readers get the factory class without a cast.
   */
  public final Provider<FavoritesViewModelFactory> favoritesViewModelFactoryProvider;
  public final Provider<RecommendationsViewModelFactory> recommendationsViewModelFactoryProvider;
  public final Provider<AuthorViewModelAssistedFactory> authorViewModelAssistedFactoryProvider;
  public final Provider<AuthorBooksDataSourceFactory> authorBooksDataSourceFactoryProvider;
  public final Provider chaptersFragmentBindingProvider;
  public final Provider playerFragmentBindingProvider;
  /** The fragment this component serves; set by FragmentComponentBuilderImpl. */
  public Fragment fragment;

  public FragmentComponentImpl(
      SingletonComponentImpl singletonComponent,
      ActivityRetainedComponentImpl activityRetainedComponent,
      ActivityComponentImpl activityComponent,
      LifecycleModule activityRetainedLifecycle) {
    this.singletonComponent = singletonComponent;
    this.activityComponent = activityComponent;
    this.activityRetainedLifecycle = activityRetainedLifecycle;
    // The numbers are not in field order: authorList takes 1, bookList 0, searchList 9 and
    // readerList 8. Look a field up by its number, and keep each field paired with its number,
    // since the aliases below depend on which provider sits in which field.
    this.authorListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 1);
    this.bookListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 0);
    this.genreListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 2);
    this.collectionListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 3);
    this.chapterListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 4);
    this.bannerListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 5);
    this.reviewListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 6);
    this.seriesListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 7);
    this.searchListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 9);
    this.readerListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 8);
    this.historyListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 10);
    this.bookmarkListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 12);
    this.provideFragmentManagerProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 11);
    this.provideRecyclerViewAdapterProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 14);
    this.dataSourceFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 13);
    this.settingsListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 15);
    this.pagingSourceProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 16);
    this.feedListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 17);
    this.shelfListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 18);
    this.trackListFactoryProvider = GeneralUtilsKt.singleCheckProvider(singletonComponent, this, 19);
    // My books' remote list builds MyBooksViewModel2 (index 9) and the product list BooksViewModel
    // (index 11), through AssistedViewModelFactory.
    this.remoteBooksViewModelFactoryProvider = this.searchListFactoryProvider;
    this.productListViewModelFactoryProvider = this.provideFragmentManagerProvider;
    // The bookmarks tab's view-model factory is the bookmark list factory (index 12).
    this.chaptersFragmentBindingProvider = this.bookmarkListFactoryProvider;
    // The player screen's view-model factory is the chapter list factory (index 4).
    this.playerFragmentBindingProvider = this.chapterListFactoryProvider;
    // Unlike the providers above, these four are plain lambdas: each get builds a new factory
    // around this component, and nothing is kept.
    this.favoritesViewModelFactoryProvider = () -> new FavoritesViewModelFactory(this);
    this.recommendationsViewModelFactoryProvider = () -> new RecommendationsViewModelFactory(this);
    // These switches carry fragment indices 20 and 21, outside the 0 to 19 that ProviderSwitch.get
    // handles, so get on them throws AssertionError; the factories receive the switch itself.
    this.authorViewModelAssistedFactoryProvider = () -> new AuthorViewModelAssistedFactory(new ProviderSwitch(singletonComponent, this, 20, 0));
    this.authorBooksDataSourceFactoryProvider = () -> new AuthorBooksDataSourceFactory(new ProviderSwitch(singletonComponent, this, 21, 0));
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
    // Each call builds a fresh factory through the activity component, which makes a new
    // view-model builder each time.
    return activityComponent.getHiltInternalFactoryFactory();
  }

  @Override
  public final ViewComponentBuilderImpl viewWithFragmentComponentBuilder() {
    // Views in fragments get only the application component, so they reach nothing scoped to this
    // fragment through it.
    return new ViewComponentBuilderImpl(singletonComponent);
  }
}
