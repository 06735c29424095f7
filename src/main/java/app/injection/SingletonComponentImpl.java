package app.injection;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Provider;

import app.network.AdsModule;
import app.network.AnalyticsModule;
import app.network.BooksModule;
import app.network.ContextModule;
import app.network.DataModule;
import app.network.IncidentStatusChecker;
import app.network.NetworkModule;

import app.support.GeneralUtils;

/**
 * Application-wide component. It holds eight modules and thirty-nine providers, each provider
 * created with an index from 0 to 38.
 */
public final class SingletonComponentImpl extends SingletonComponentBase {

  public final ContextModule lifecycleModule;
  public final ApplicationContextModule contextModule;
  public final IncidentStatusChecker statusCheckerModule;
  public final AdsModule apiModule;
  public final AnalyticsModule databaseModule;
  public final NetworkModule preferencesModule;
  public final DataModule networkModule;
  public final BooksModule sessionModule;
  /**
   * self is this. It is passed to the builders returned below.
   */
  public final SingletonComponentImpl self = this;
  public final Provider analyticsTrackerProvider;
  public final Provider providesStringProviderProvider;
  public final Provider providesCookieJarProvider;
  public final Provider provideAutParamsProvider;
  public final Provider provideSharedPreferencesProvider;
  public final Provider providesCacheProvider;
  public final Provider eventBusProvider;
  public final Provider preferenceStoreProvider;
  public final Provider provideSecurePreferencesProvider;
  public final Provider providesUserAgentProvider;
  public final Provider providesDeviceInfoProvider;
  public final Provider providesSessionProvider;
  public final Provider adsControllerProvider;
  public final Provider provideApiParamsProvider;
  public final Provider navigatorProvider;
  public final Provider providesHeadersProvider;
  public final Provider apiInterfaceProvider;
  public final Provider providesInterceptorProvider;
  public final Provider provideOkHttpClientProvider;
  public final Provider provideApiHostsProvider;
  public final Provider providesRetrofitProvider;
  public final Provider providesLoginProvider;
  public final Provider provideAuthenticatorProvider;
  public final Provider providesTokenStoreProvider;
  public final Provider providesUserLibraryProvider;
  public final Provider providesAppDatabaseProvider;
  public final Provider providesAuthorBookDaoProvider;
  public final Provider providesAppPreferencesProvider;
  public final Provider providesBookDaoProvider;
  public final Provider providesAuthorDaoProvider;
  public final Provider providesAudiosDaoProvider;
  public final Provider providesHistoryDaoProvider;
  public final Provider providesBookFileDaoProvider;
  public final Provider providesBookGenreDaoProvider;
  public final Provider providesBookCollectionDaoProvider;
  public final Provider providesPlaylistDaoProvider;
  public final Provider providesSubscriptionDaoProvider;
  public final Provider providesPurchaseDaoProvider;
  public final Provider providesDownloadManagerProvider;

  public SingletonComponentImpl(
      AdsModule apiModule,
      AnalyticsModule databaseModule,
      ApplicationContextModule contextModule,
      DataModule networkModule,
      NetworkModule preferencesModule,
      IncidentStatusChecker statusCheckerModule,
      BooksModule sessionModule,
      ContextModule lifecycleModule) {
    // The modules are stored before any provider is created, so all module fields are already set
    // when this is handed out below.
    this.lifecycleModule = lifecycleModule;
    this.contextModule = contextModule;
    this.statusCheckerModule = statusCheckerModule;
    this.apiModule = apiModule;
    this.databaseModule = databaseModule;
    this.preferencesModule = preferencesModule;
    this.networkModule = networkModule;
    this.sessionModule = sessionModule;
    // Indices 0 to 38 each appear exactly once. The assignments are not in index order, so look up
    // a provider by its number. this escapes before the constructor ends, so calling get on a
    // provider from inside this constructor could see fields that are still null.
    this.analyticsTrackerProvider = GeneralUtils.singletonProvider(this, 0);
    this.providesSessionProvider = GeneralUtils.singletonProvider(this, 2);
    this.providesStringProviderProvider = GeneralUtils.singletonProvider(this, 3);
    this.providesCacheProvider = GeneralUtils.singletonProvider(this, 9);
    this.providesCookieJarProvider = GeneralUtils.singletonProvider(this, 8);
    this.provideApiParamsProvider = GeneralUtils.singletonProvider(this, 12);
    this.provideSharedPreferencesProvider = GeneralUtils.singletonProvider(this, 11);
    this.providesUserAgentProvider = GeneralUtils.singletonProvider(this, 13);
    this.providesDeviceInfoProvider = GeneralUtils.singletonProvider(this, 14);
    this.eventBusProvider = GeneralUtils.singletonProvider(this, 10);
    this.providesInterceptorProvider = GeneralUtils.singletonProvider(this, 7);
    this.providesHeadersProvider = GeneralUtils.singletonProvider(this, 6);
    this.apiInterfaceProvider = GeneralUtils.singletonProvider(this, 5);
    this.provideOkHttpClientProvider = GeneralUtils.singletonProvider(this, 4);
    this.preferenceStoreProvider = GeneralUtils.singletonProvider(this, 16);
    this.provideApiHostsProvider = GeneralUtils.singletonProvider(this, 17);
    this.providesRetrofitProvider = GeneralUtils.singletonProvider(this, 15);
    this.provideAutParamsProvider = GeneralUtils.singletonProvider(this, 19);
    this.providesTokenStoreProvider = GeneralUtils.singletonProvider(this, 22);
    this.providesUserLibraryProvider = GeneralUtils.singletonProvider(this, 21);
    this.provideAuthenticatorProvider = GeneralUtils.singletonProvider(this, 23);
    this.providesLoginProvider = GeneralUtils.singletonProvider(this, 20);
    this.provideSecurePreferencesProvider = GeneralUtils.singletonProvider(this, 24);
    this.adsControllerProvider = GeneralUtils.singletonProvider(this, 18);
    this.providesAppDatabaseProvider = GeneralUtils.singletonProvider(this, 26);
    this.providesAuthorBookDaoProvider = GeneralUtils.singletonProvider(this, 25);
    this.navigatorProvider = GeneralUtils.singletonProvider(this, 1);
    this.providesAppPreferencesProvider = GeneralUtils.singletonProvider(this, 27);
    this.providesBookDaoProvider = GeneralUtils.singletonProvider(this, 28);
    this.providesAuthorDaoProvider = GeneralUtils.singletonProvider(this, 29);
    this.providesAudiosDaoProvider = GeneralUtils.singletonProvider(this, 30);
    this.providesHistoryDaoProvider = GeneralUtils.singletonProvider(this, 31);
    this.providesBookFileDaoProvider = GeneralUtils.singletonProvider(this, 32);
    this.providesBookGenreDaoProvider = GeneralUtils.singletonProvider(this, 34);
    this.providesBookCollectionDaoProvider = GeneralUtils.singletonProvider(this, 33);
    this.providesPlaylistDaoProvider = GeneralUtils.singletonProvider(this, 35);
    this.providesSubscriptionDaoProvider = GeneralUtils.singletonProvider(this, 36);
    this.providesPurchaseDaoProvider = GeneralUtils.singletonProvider(this, 37);
    this.providesDownloadManagerProvider = GeneralUtils.singletonProvider(this, 38);
  }

  @Override
  public final DispatchHandler serviceComponentBuilder() {
    // Returns a new builder on each call, bound to this component.
    return new DispatchHandler(0, self);
  }

  @Override
  public final com.google.common.collect.x_2 getDisableFragmentGetContextFix() {
    int size = com.google.common.collect.o_2.d;
    return com.google.common.collect.x_2.k;
  }

  @Override
  public final ComponentBuilder retainedComponentBuilder() {
    // Returns a new builder on each call. It holds only this component.
    return new ComponentBuilder(self);
  }

}
