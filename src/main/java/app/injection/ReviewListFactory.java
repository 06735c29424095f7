/*
 * Holds only the ProviderSwitch that creates it, at fragment index 6.
 */
package app.injection;

public final class ReviewListFactory {
  public final ProviderSwitch switchProvider;

  public ReviewListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
