/*
 * Application-wide component that owns the eight modules and the providers for application-scoped
 * objects. Every other component holds a reference to it and reads these provider fields directly.
 * Each provider comes from GeneralUtilsKt.doubleCheckProvider, called with this component and a
 * number. Field names often differ from the types they yield, so callers cast the result. The
 * component also makes service and retained component builders, fills the application's fields,
 * and reports an empty fragment getContext flag set.
 */
package app.injection;

import com.google.common.collect.ImmutableSet;
import com.zenvivex.mirelia.MireliaApplication;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Provider;

import app.ads.AdsController;
import app.billing.Navigator;
import app.billing.TrackingUtils;
import app.network.AdsModule;
import app.network.AnalyticsModule;
import app.network.BooksModule;
import app.network.ContextModule;
import app.network.DataModule;
import app.network.IncidentStatusChecker;
import app.network.NetworkModule;

import app.support.GeneralUtilsKt;

/**
 * Application-wide component. It holds eight modules and forty providers, each provider
 * created with an index from 0 to 39.
 */
public final class SingletonComponentImpl extends SingletonComponentBase {

  /**
   * Module field names do not match their types: lifecycleModule holds the ContextModule,
   * preferencesModule the NetworkModule, networkModule the DataModule and sessionModule the
   * BooksModule. apiModule holds the AdsModule, and databaseModule the AnalyticsModule.
   */
  public final ContextModule lifecycleModule;
  public final ApplicationContextModule applicationContextModule;
  public final IncidentStatusChecker statusCheckerModule;
  public final AdsModule apiModule;
  public final AnalyticsModule databaseModule;
  public final NetworkModule preferencesModule;
  public final DataModule networkModule;
  public final BooksModule sessionModule;
  /**
   * Same object as this; it is what the child builders receive.
   */
  public final SingletonComponentImpl self = this;
  /**
   * Raw providers: get returns Object and each caller casts it, so a mismatched cast shows up only
   * at run time as ClassCastException.
   */
  public final Provider preferenceStoreProvider;
  public final Provider networkMonitorProvider;
  public final Provider converterFactoryProvider;
  public final Provider adsParamsProvider;
  public final Provider dnsProvider;
  public final Provider gsonProvider;
  public final Provider httpClientProvider;
  public final Provider analyticsTrackerProvider;
  public final Provider currentBookHelperProvider;
  public final Provider hostsManagerProvider;
  public final Provider providerChooserProvider;
  public final Provider clockProvider;
  public final Provider adsControllerProvider;
  public final Provider dohClientProvider;
  public final Provider navigatorProvider;
  public final Provider restClientProvider;
  /**
   * Typed to the API interface; the constructor fills it through an unchecked cast from a raw
   * provider.
   */
  public final Provider<com.zenvivex.mirelia.infrastructure.api.ApiInterface> apiInterfaceProvider;
  public final Provider restClientBuilderProvider;
  public final Provider configHelperProvider;
  public final Provider firebaseAnalyticsHelperProvider;
  public final Provider userProvider;
  public final Provider promoDialogManagerProvider;
  public final Provider reviewManagerProvider;
  public final Provider promoParamsProvider;
  public final Provider subscriptionRepositoryProvider;
  public final Provider booksManagerParamsProvider;
  public final Provider progressSyncManagerProvider;
  public final Provider appStartupManagerProvider;
  public final Provider purchaseCatalogProvider;
  /** The remote books source under the name the view models read: the purchase catalogue's provider. */
  public final Provider remoteBooksDataSourceProvider;
  public final Provider billingManagerProvider;
  public final Provider localCollectionProvider;
  public final Provider<app.catalog.FavoritesDataSource> favoritesDataSourceProvider;
  public final Provider historyCollectionProvider;
  public final Provider freeTimeButtonParamsProvider;
  public final Provider syncCoordinatorProvider;
  public final Provider bookmarksSyncProvider;
  public final Provider readerProgressParamsProvider;
  /**
   * A second HTTP client provider, read by PlaybackTaskFactory for media streams; DownloadManager
   * reads httpClientProvider instead.
   */
  public final Provider playerHttpClientProvider;
  /**
   * Media cache handed to the stream media source factory; the local collection is a separate
   * provider.
   */
  public final Provider cacheProvider;
  public final Provider connectionStateProvider;

  /**
   * Parameter names follow the fields, not the types: networkModule is a DataModule and
   * preferencesModule a NetworkModule, in the order ApplicationComponentBuilder.build passes them.
   */
  public SingletonComponentImpl(
      AdsModule apiModule,
      AnalyticsModule databaseModule,
      ApplicationContextModule contextModule,
      DataModule networkModule,
      NetworkModule preferencesModule,
      IncidentStatusChecker statusCheckerModule,
      BooksModule sessionModule,
      ContextModule lifecycleModule) {
    this.lifecycleModule = lifecycleModule;
    this.applicationContextModule = contextModule;
    this.statusCheckerModule = statusCheckerModule;
    this.apiModule = apiModule;
    this.databaseModule = databaseModule;
    this.preferencesModule = preferencesModule;
    this.networkModule = networkModule;
    this.sessionModule = sessionModule;
    // Indices 0 to 39 each appear exactly once. The assignments are not in index order, so look up
    // a provider by its number. this escapes before the constructor ends, so calling get on a
    // provider from inside this constructor could see fields that are still null.
    this.preferenceStoreProvider = GeneralUtilsKt.doubleCheckProvider(this, 0);
    this.clockProvider = GeneralUtilsKt.doubleCheckProvider(this, 2);
    this.networkMonitorProvider = GeneralUtilsKt.doubleCheckProvider(this, 3);
    this.gsonProvider = GeneralUtilsKt.doubleCheckProvider(this, 9);
    // Neighbouring fields often run against their numbers (gson 9 before converterFactory 8,
    // dohClient 12 before dns 11), so keep each field with its number when editing.
    this.converterFactoryProvider = GeneralUtilsKt.doubleCheckProvider(this, 8);
    this.dohClientProvider = GeneralUtilsKt.doubleCheckProvider(this, 12);
    this.dnsProvider = GeneralUtilsKt.doubleCheckProvider(this, 11);
    this.hostsManagerProvider = GeneralUtilsKt.doubleCheckProvider(this, 13);
    this.providerChooserProvider = GeneralUtilsKt.doubleCheckProvider(this, 14);
    this.httpClientProvider = GeneralUtilsKt.doubleCheckProvider(this, 10);
    this.restClientBuilderProvider = GeneralUtilsKt.doubleCheckProvider(this, 7);
    // restClient takes 6 and its builder 7; apiInterface, assigned next, takes 5.
    this.restClientProvider = GeneralUtilsKt.doubleCheckProvider(this, 6);
    // Typed, as Dagger's own fields are: the paging sources take the API and the favourites as they come.
    this.apiInterfaceProvider = (Provider) GeneralUtilsKt.doubleCheckProvider(this, 5);
    this.configHelperProvider = GeneralUtilsKt.doubleCheckProvider(this, 4);
    this.analyticsTrackerProvider = GeneralUtilsKt.doubleCheckProvider(this, 16);
    this.firebaseAnalyticsHelperProvider = GeneralUtilsKt.doubleCheckProvider(this, 17);
    this.userProvider = GeneralUtilsKt.doubleCheckProvider(this, 15);
    this.adsParamsProvider = GeneralUtilsKt.doubleCheckProvider(this, 19);
    this.promoParamsProvider = GeneralUtilsKt.doubleCheckProvider(this, 22);
    this.subscriptionRepositoryProvider = GeneralUtilsKt.doubleCheckProvider(this, 21);
    this.reviewManagerProvider = GeneralUtilsKt.doubleCheckProvider(this, 23);
    this.promoDialogManagerProvider = GeneralUtilsKt.doubleCheckProvider(this, 20);
    this.currentBookHelperProvider = GeneralUtilsKt.doubleCheckProvider(this, 24);
    this.adsControllerProvider = GeneralUtilsKt.doubleCheckProvider(this, 18);
    this.booksManagerParamsProvider = GeneralUtilsKt.doubleCheckProvider(this, 26);
    this.progressSyncManagerProvider = GeneralUtilsKt.doubleCheckProvider(this, 25);
    // navigatorProvider takes 1, though it is assigned near the end; its number, not its position,
    // identifies it.
    this.navigatorProvider = GeneralUtilsKt.doubleCheckProvider(this, 1);
    this.appStartupManagerProvider = GeneralUtilsKt.doubleCheckProvider(this, 27);
    this.purchaseCatalogProvider = GeneralUtilsKt.doubleCheckProvider(this, 28);
    // Built with its own number, 40, as a separate provider from purchaseCatalogProvider at 28.
    this.remoteBooksDataSourceProvider = GeneralUtilsKt.doubleCheckProvider(this, 40);
    this.billingManagerProvider = GeneralUtilsKt.doubleCheckProvider(this, 29);
    this.localCollectionProvider = GeneralUtilsKt.doubleCheckProvider(this, 30);
    // Unchecked cast into the typed field, as for apiInterfaceProvider; MainActivity's injection
    // reads it without a cast.
    this.favoritesDataSourceProvider = (Provider) GeneralUtilsKt.doubleCheckProvider(this, 31);
    this.historyCollectionProvider = GeneralUtilsKt.doubleCheckProvider(this, 32);
    this.freeTimeButtonParamsProvider = GeneralUtilsKt.doubleCheckProvider(this, 34);
    this.syncCoordinatorProvider = GeneralUtilsKt.doubleCheckProvider(this, 33);
    this.bookmarksSyncProvider = GeneralUtilsKt.doubleCheckProvider(this, 35);
    this.readerProgressParamsProvider = GeneralUtilsKt.doubleCheckProvider(this, 36);
    this.playerHttpClientProvider = GeneralUtilsKt.doubleCheckProvider(this, 37);
    this.cacheProvider = GeneralUtilsKt.doubleCheckProvider(this, 38);
    this.connectionStateProvider = GeneralUtilsKt.doubleCheckProvider(this, 39);
  }

  @Override
  public final ServiceComponentBuilderImpl serviceComponentBuilder() {
    // A new builder on each call, given this component.
    return new ServiceComponentBuilderImpl(self);
  }

  @Override
  public final ImmutableSet<Boolean> getDisableFragmentGetContextFix() {
    // An empty set: no module supplies a value for Hilt's fragment getContext flag, so Hilt
    // applies its default.
    return ImmutableSet.of();
  }

  /**
   * Fills the application's injected fields from the providers.
   */
  @Override
  public final void inject(MireliaApplication application) {
    // HiltApplicationBase.onCreate does not call this method; it writes a different set of fields
    // (analyticsTracker, navigator, preferenceStore, adsController, eventBus) straight from the
    // providers.
    application.trackingUtils = (TrackingUtils) analyticsTrackerProvider.get();
    application.router = (Navigator) navigatorProvider.get();
    application.adsManager = (AdsController) adsControllerProvider.get();
  }

  /**
   * The reminder receiver declares no injected fields: nothing to fill.
   */
  @Override
  public final void inject(
      com.zenvivex.mirelia.infrastructure.player.reminders.ReminderPushAlarmReceiver receiver) {
  }

  @Override
  public final ComponentBuilder retainedComponentBuilder() {
    // Each call gives a new retained builder; a retained component exists only once that builder's
    // build runs with a SavedStateHandleHolder set.
    return new ComponentBuilder(self);
  }

}
