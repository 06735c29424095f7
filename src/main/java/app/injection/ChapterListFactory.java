package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the components through it.
 */
public final class ChapterListFactory {
  public final ProviderSwitch switchProvider;

  public ChapterListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
