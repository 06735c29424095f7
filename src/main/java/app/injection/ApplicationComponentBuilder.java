/*
 * Collects the modules for the application component and builds it. The caller sets the context
 * module, then calls build, which fills each other module still null with a new default and passes
 * all eight to SingletonComponentImpl.
 */
package app.injection;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Preconditions;

import app.network.AdsModule;
import app.network.AnalyticsModule;
import app.network.BooksModule;
import app.network.ContextModule;
import app.network.DataModule;
import app.network.IncidentStatusChecker;
import app.network.NetworkModule;

/**
 * All module fields start out null until a caller assigns them. build gives each module that is
 * still missing its default; only the application context module must be set.
 */
public final class ApplicationComponentBuilder {
  public ApplicationContextModule contextModule;

  public AnalyticsModule databaseModule;

  public DataModule preferencesModule;

  public BooksModule repositoryModule;

  public ContextModule sessionModule;

  public NetworkModule networkModule;

  public IncidentStatusChecker lifecycleModule;

  public AdsModule apiModule;

  /**
   * The int argument is not read; the constructor only gives outside code a public way in beside
   * the private one.
   */
  public ApplicationComponentBuilder(int i) {
    this();
  }

  private ApplicationComponentBuilder() {
  }

  public ApplicationComponentBuilder applicationContextModule(ApplicationContextModule module) {
    // A null module fails here at once, rather than later in build.
    this.contextModule = Preconditions.checkNotNull(module);
    return this;
  }

  public SingletonComponentImpl build() {
    if (apiModule == null) {
      apiModule = new AdsModule();
    }
    if (databaseModule == null) {
      databaseModule = new AnalyticsModule();
    }
    // Throws IllegalStateException when applicationContextModule was never called; the defaults
    // written just above stay on this builder.
    Preconditions.checkBuilderRequirement(contextModule, ApplicationContextModule.class);
    if (preferencesModule == null) {
      preferencesModule = new DataModule();
    }
    if (networkModule == null) {
      networkModule = new NetworkModule();
    }
    if (lifecycleModule == null) {
      lifecycleModule = new IncidentStatusChecker();
    }
    if (repositoryModule == null) {
      repositoryModule = new BooksModule();
    }
    if (sessionModule == null) {
      sessionModule = new ContextModule();
    }
    // Arguments follow the constructor's parameter types, not these field names: preferencesModule
    // (DataModule) becomes the constructor's networkModule, lifecycleModule its
    // statusCheckerModule, repositoryModule its sessionModule, and sessionModule its
    // lifecycleModule.
    return new SingletonComponentImpl(
        apiModule, databaseModule, contextModule, preferencesModule, networkModule,
        lifecycleModule, repositoryModule, sessionModule);
  }
}
