/*
 * Holds only the ProviderSwitch that creates it, at fragment index 9.
 */
package app.injection;

public final class SearchListFactory {
  public final ProviderSwitch switchProvider;

  public SearchListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
