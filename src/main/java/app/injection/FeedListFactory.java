/*
 * Holds only the ProviderSwitch that creates it, at fragment index 17.
 */
package app.injection;

public final class FeedListFactory {
  public final ProviderSwitch switchProvider;

  public FeedListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
