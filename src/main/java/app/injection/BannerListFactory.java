/*
 * Holds only the ProviderSwitch that creates it, at fragment index 5.
 */
package app.injection;

public final class BannerListFactory {
  public final ProviderSwitch switchProvider;

  public BannerListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
