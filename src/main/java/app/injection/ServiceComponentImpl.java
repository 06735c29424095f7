/*
 * Service-level component that fills the fields of three services: the player, the push-message
 * service and the download manager. Most values come straight from the singleton providers. The
 * player also gets two factories that this component builds through ProviderSwitch's service
 * group, each kept for the component's life by SingleCheck. The push-message service instead
 * receives a new Store on each injection.
 */
package app.injection;

import app.ads.AdsController;
import app.analytics.FirebaseEventSyncer;
import app.billing.AppStartupManager;
import app.billing.ConnectionState;
import app.billing.PreferenceStore;
import app.billing.TrackingUtils;
import app.bookmark.ProgressSyncManager;
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper;
import app.catalog.FavoritesDataSource;
import app.catalog.LocalCollection;
import app.catalog.PurchaseCatalog;
import app.time.Clock;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager;
import com.zenvivex.mirelia.infrastructure.fcm.MireliaFcmService;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.player.PlayerService;

import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import network.NetworkMonitor;

import storage.Store;

import okhttp3.OkHttpClient;

public final class ServiceComponentImpl extends ServiceComponentBase {

  public final SingletonComponentImpl singletonComponent;
  /**
   * Raw providers: get returns Object, so the injectors cast to PlayerFactory and
   * ProgressListenerFactory.
   */
  public final Provider playerFactory;
  public final Provider progressListenerFactory;
  public final Provider downloadTaskFactoryProvider;

  public ServiceComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;

    // switchId 1 selects the service branch of ProviderSwitch, where indices 0, 1 and 2 are
    // download, player and progress listener factories. SingleCheck keeps the first instance
    // without DoubleCheck's locking.
    this.playerFactory = SingleCheck.provider(new ProviderSwitch(singletonComponent, this, 1, 1));
    this.progressListenerFactory = SingleCheck.provider(new ProviderSwitch(singletonComponent, this, 2, 1));
    this.downloadTaskFactoryProvider = SingleCheck.provider(new ProviderSwitch(singletonComponent, this, 0, 1));

  }

  /**
   * Fills PlayerService's injected fields from the singleton providers and this component's
   * factories.
   */
  @Override
  public final void inject(PlayerService service) {
    // Field and provider names differ: analyticsTracker takes analyticsTrackerProvider's object as
    // TrackingUtils, and remoteBooksDataSource takes the provider built with number 40 in the
    // singleton component.
    service.clock = (Clock) singletonComponent.clockProvider.get();
    service.apiInterface = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
    service.currentBookHelper = (CurrentBookHelper) singletonComponent.currentBookHelperProvider.get();
    service.analyticsTracker = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
    service.user = (User) singletonComponent.userProvider.get();
    service.networkMonitor = (NetworkMonitor) singletonComponent.networkMonitorProvider.get();
    // connectionState comes from number 39, the last provider assigned in the singleton
    // constructor.
    service.connectionState = (ConnectionState) singletonComponent.connectionStateProvider.get();
    service.preferenceStore = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
    service.adsController = (AdsController) singletonComponent.adsControllerProvider.get();
    service.progressSyncManager = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
    service.appStartupManager = (AppStartupManager) singletonComponent.appStartupManagerProvider.get();
    service.remoteBooksDataSource = (app.catalog.RemoteBooksDataSource) singletonComponent.remoteBooksDataSourceProvider.get();
    service.favoritesDataSource = (FavoritesDataSource) singletonComponent.favoritesDataSourceProvider.get();
    // Both factories sit behind SingleCheck, so repeated injections through this component get the
    // same factory objects; a new ServiceComponentImpl gives new ones.
    service.playerFactory = (PlayerFactory) playerFactory.get();
    service.progressListenerFactory = (ProgressListenerFactory) progressListenerFactory.get();
  }

  /**
   * Fills the push-message service's injected fields; its store is made on each injection.
   */
  @Override
  public final void inject(MireliaFcmService service) {
    service.user = (User) singletonComponent.userProvider.get();
    // The store is built around an API interface taken from the same provider that supplies api on
    // the next line.
    service.store = new Store((ApiInterface) singletonComponent.apiInterfaceProvider.get());
    service.api = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
    service.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
    // firebaseAnalyticsHelper is typed FirebaseEventSyncer and comes from number 17 in the
    // singleton component.
    service.firebaseAnalyticsHelper = (FirebaseEventSyncer) singletonComponent.firebaseAnalyticsHelperProvider.get();
  }

  /**
   * Fills DownloadManager's injected fields from the singleton providers.
   */
  @Override
  public final void inject(DownloadManager service) {
    // DownloadManager gets the general client from httpClientProvider, while the player's media
    // source factory uses playerHttpClientProvider. cache here is the local collection, not the
    // media cache.
    service.booksManager = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
    service.user = (User) singletonComponent.userProvider.get();
    service.cache = (LocalCollection) singletonComponent.localCollectionProvider.get();
    service.okHttpClient = (OkHttpClient) singletonComponent.httpClientProvider.get();
    service.apiInterface = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
    service.prefUtils = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
  }
}
