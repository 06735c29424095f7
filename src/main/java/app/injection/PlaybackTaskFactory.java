package app.injection;

import android.content.Context;

import androidx.media3.datasource.cache.Cache;

import app.billing.PreferenceStore;
import app.billing.TrackingUtils;
import app.bookmark.ProgressSyncManager;
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper;
import app.playback.StreamMediaSourceFactory;

import com.zenvivex.mirelia.infrastructure.api.ApiInterface;
import com.zenvivex.mirelia.infrastructure.models.User;
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import okhttp3.OkHttpClient;

/**
 * Keeps the ProviderSwitch that created it and reaches the service component through it. As the
 * player factory it builds a media source factory for a controller, which also hears the load
 * events and failures, on the controller's main-thread handler.
 */
public final class PlaybackTaskFactory implements PlayerFactory {
  public final ProviderSwitch switchProvider;

  public PlaybackTaskFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }

  @Override
  public StreamMediaSourceFactory create(MediaPlaybackController controller) {
    SingletonComponentImpl component = switchProvider.singletonComponent;
    return new StreamMediaSourceFactory(
        (ProgressSyncManager) component.progressSyncManagerProvider.get(),
        (PreferenceStore) component.preferenceStoreProvider.get(),
        (CurrentBookHelper) component.currentBookHelperProvider.get(),
        (User) component.userProvider.get(),
        (OkHttpClient) component.playerHttpClientProvider.get(),
        (ApiInterface) component.apiInterfaceProvider.get(),
        (Cache) component.cacheProvider.get(),
        ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
        (TrackingUtils) component.analyticsTrackerProvider.get(),
        controller,
        controller.getMainHandler(),
        controller);
  }
}
