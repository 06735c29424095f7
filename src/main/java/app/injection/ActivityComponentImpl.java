/*
 * Activity-level component that fills activities' injected fields and hands out builders for the
 * components beneath it. It keeps the application and retained components it was made from and
 * passes them down. View-model builders get both of them, fragment builders also get this
 * component, and view builders get only the application one. It creates no providers of its own,
 * so every injected object comes from the singleton component's provider fields. Each child
 * builder is created fresh on each call.
 */
package app.injection;

import app.ads.AdsController;
import app.billing.AppStartupManager;
import app.billing.BillingManager;
import app.billing.Navigator;
import app.billing.PreferenceStore;
import app.billing.PromoDialogManager;
import app.billing.TrackingUtils;
import app.bookmark.ProgressSyncManager;
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper;
import app.catalog.LocalCollection;
import app.time.Clock;

import com.google.common.collect.ImmutableMap;
import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.ui.MainActivity;
import com.zenvivex.mirelia.ui.feedback.FeedbackActivity;

import network.NetworkMonitor;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.internal.LazyClassKeyMap;

import java.util.Map;

public final class ActivityComponentImpl extends ActivityComponentBase {

  public final SingletonComponentImpl singletonComponent;
  public final ActivityRetainedComponentImpl activityRetained;
  /**
   * Same object as this; it is what fragment builders receive, so fragment components can reach
   * their activity's component.
   */
  public final ActivityComponentImpl self = this;

  public ActivityComponentImpl(
      SingletonComponentImpl singletonComponent, ActivityRetainedComponentImpl activityRetained) {
    this.singletonComponent = singletonComponent;
    this.activityRetained = activityRetained;
  }

  @Override
  public final DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {

    // Pairs the set of view-model keys with a new view-model component builder; Hilt's default
    // factory checks a requested class against the keys to decide whether it creates the view
    // model through that builder.
    return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
        getViewModelKeys(), getViewModelComponentBuilder());
  }

  @Override
  public final Map<Class<?>, Boolean> getViewModelKeys() {
    // One key, marked true. LazyClassKeyMap looks keys up by class name, so the string must match
    // the view model's full name, package included, exactly.
    return LazyClassKeyMap.of(ImmutableMap.of("search.BooksViewModel", Boolean.TRUE));
  }

  @Override
  public final ViewModelComponentBuilderImpl getViewModelComponentBuilder() {
    // A new builder on every call, sharing this activity's application and retained components.
    return new ViewModelComponentBuilderImpl(singletonComponent, activityRetained);
  }

  /**
   * Fills MainActivity's injected fields from the singleton providers.
   */
  @Override
  public final void inject(MainActivity activity) {
    // Field names often differ from what they receive: appConfig gets the billing manager,
    // firebaseHelper the startup manager, booksManager the progress sync manager. Match each field
    // by its provider, not by its name.
    activity.user = (User) singletonComponent.userProvider.get();
    activity.apiInterface = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
    activity.appConfig = (BillingManager) singletonComponent.billingManagerProvider.get();
    activity.networkHelper = (NetworkMonitor) singletonComponent.networkMonitorProvider.get();
    activity.currentBookHelper = (CurrentBookHelper) singletonComponent.currentBookHelperProvider.get();
    activity.prefUtils = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
    activity.downloadedBooksDataSource = (LocalCollection) singletonComponent.localCollectionProvider.get();
    activity.booksManager = (ProgressSyncManager) singletonComponent.progressSyncManagerProvider.get();
    // No cast here, because favoritesDataSourceProvider is the one typed provider among these.
    activity.favoritesDataSource = singletonComponent.favoritesDataSourceProvider.get();
    activity.router = (Navigator) singletonComponent.navigatorProvider.get();
    activity.purchaseDialogsHelper = (PromoDialogManager) singletonComponent.promoDialogManagerProvider.get();
    activity.clock = (Clock) singletonComponent.clockProvider.get();
    activity.adsManager = (AdsController) singletonComponent.adsControllerProvider.get();
    activity.firebaseHelper = (AppStartupManager) singletonComponent.appStartupManagerProvider.get();
    // trackingUtils is filled from analyticsTrackerProvider, cast to TrackingUtils.
    activity.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
  }

  /**
   * Fills the feedback screen's injected fields from the singleton providers.
   */
  @Override
  public final void inject(FeedbackActivity activity) {
    // Here tracker receives the billing manager, while trackingUtils receives the analytics
    // tracker provider's object.
    activity.user = (User) singletonComponent.userProvider.get();
    activity.trackingUtils = (TrackingUtils) singletonComponent.analyticsTrackerProvider.get();
    activity.prefUtils = (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
    activity.apiInterface = (ApiInterface) singletonComponent.apiInterfaceProvider.get();
    activity.clock = (Clock) singletonComponent.clockProvider.get();
    activity.networkHelper = (NetworkMonitor) singletonComponent.networkMonitorProvider.get();
    activity.tracker = (BillingManager) singletonComponent.billingManagerProvider.get();
  }

  @Override
  public final ViewComponentBuilderImpl viewComponentBuilder() {
    // View builders get only the application component, so views built through it reach nothing
    // scoped to this activity.
    return new ViewComponentBuilderImpl(singletonComponent);
  }

  @Override
  public final FragmentComponentBuilderImpl fragmentComponentBuilder() {
    // Fragment builders get all three components, which lets a fragment component defer to this
    // one, as FragmentComponentImpl does for its view-model factory.
    return new FragmentComponentBuilderImpl(singletonComponent, activityRetained, self);
  }
}
