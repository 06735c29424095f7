package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the components through it.
 */
public final class BookmarkListFactory {
  public final ProviderSwitch switchProvider;

  public BookmarkListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
