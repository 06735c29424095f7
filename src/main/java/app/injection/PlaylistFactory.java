package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the components through it.
 */
public final class PlaylistFactory {
  public final ProviderSwitch switchProvider;

  public PlaylistFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
