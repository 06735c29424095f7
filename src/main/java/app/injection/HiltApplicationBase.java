/*
 * Application base that fills the app's fields from the application component once, on the first
 * onCreate, and then runs ApplicationBase's onCreate. An ApplicationComponentManager, made with a
 * DispatchHandler, creates and holds the component. generatedComponent exposes that component for
 * Hilt's lookups.
 */
package app.injection;

import com.zenvivex.mirelia.MireliaApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import app.ads.AdsController;
import app.billing.AnalyticsTracker;
import app.billing.Navigator;
import app.billing.PreferenceStore;

import base.ApplicationBase;

import events.EventBus;

public abstract class HiltApplicationBase extends ApplicationBase
    implements GeneratedComponentManagerHolder {
  /**
   * Guards against a second injection if onCreate runs again on the same object.
   */
  public boolean injected = false;
  public final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(new DispatchHandler(1, this));

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;

      // The fields are filled before super.onCreate, so ApplicationBase already sees them set. The
      // casts assume a MireliaApplication and a SingletonComponentImpl; anything else throws
      // ClassCastException.
      ApplicationEntryPoint entryPoint = (ApplicationEntryPoint) componentManager.generatedComponent();
      MireliaApplication application = (MireliaApplication) this;
      SingletonComponentImpl singletonComponent = (SingletonComponentImpl) entryPoint;
      // Fields are read straight from the providers rather than through
      // ApplicationEntryPoint.inject, which writes a different set of fields (trackingUtils,
      // router, adsManager).
      application.analyticsTracker =
          (AnalyticsTracker) singletonComponent.analyticsTrackerProvider.get();
      application.navigator =
          (Navigator) singletonComponent.navigatorProvider.get();
      application.preferenceStore =
          (PreferenceStore) singletonComponent.preferenceStoreProvider.get();
      application.adsController =
          (AdsController) singletonComponent.adsControllerProvider.get();
      application.eventBus =
          (EventBus) singletonComponent.eventBusProvider.get();
    }

    super.onCreate();
  }
}
