package app.injection;

import dagger.internal.Provider;
import dagger.internal.SingleCheck;

public final class ServiceComponentImpl extends ServiceComponentBase {

  public final SingletonComponentImpl singletonComponent;
  public final Provider playbackTaskFactoryProvider;
  public final Provider notificationTaskFactoryProvider;
  public final Provider downloadTaskFactoryProvider;

  public ServiceComponentImpl(SingletonComponentImpl singletonComponent) {
    this.singletonComponent = singletonComponent;

    // switchId 1 selects the service branch of ProviderSwitch, where indices 0, 1 and 2 are
    // download, playback and notification. SingleCheck keeps the first instance without
    // DoubleCheck's locking.
    this.playbackTaskFactoryProvider = SingleCheck.provider(new ProviderSwitch(singletonComponent, this, 1, 1));
    this.notificationTaskFactoryProvider = SingleCheck.provider(new ProviderSwitch(singletonComponent, this, 2, 1));
    this.downloadTaskFactoryProvider = SingleCheck.provider(new ProviderSwitch(singletonComponent, this, 0, 1));

  }

}
