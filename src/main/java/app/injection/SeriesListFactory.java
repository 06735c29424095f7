/*
 * Holds only the ProviderSwitch that creates it, at fragment index 7.
 */
package app.injection;

public final class SeriesListFactory {
  public final ProviderSwitch switchProvider;

  public SeriesListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
