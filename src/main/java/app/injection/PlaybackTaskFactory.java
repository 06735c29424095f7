package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the service component through it.
 */
public final class PlaybackTaskFactory {
  public final ProviderSwitch switchProvider;

  public PlaybackTaskFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
