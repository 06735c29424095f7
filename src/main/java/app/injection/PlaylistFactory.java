package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the components through it.
 */
public final class PlaylistFactory {
  public final ProviderSwitch switchProvider;

  public PlaylistFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }

  /**
   * The switch, under the name the favourites paging reads (switchingProvider.singletonComponent).
   */
  public ProviderSwitch getSwitchingProvider() {
    return switchProvider;
  }
}
