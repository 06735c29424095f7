package app.injection;

import dagger.hilt.android.internal.modules.ApplicationContextModule;

import app.network.AdsModule;
import app.network.AnalyticsModule;
import app.network.BooksModule;
import app.network.ContextModule;
import app.network.DataModule;
import app.network.IncidentStatusChecker;
import app.network.NetworkModule;

/**
 * All module fields start out null and stay null until a caller assigns them.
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
   * The int argument is ignored. This only runs the private constructor.
   */
  public ApplicationComponentBuilder(int i) {
    this();
  }

  private ApplicationComponentBuilder() {
  }
}
