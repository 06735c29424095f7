/*
 * Holds only the ProviderSwitch that creates it, at fragment index 18.
 */
package app.injection;

public final class ShelfListFactory {
  public final ProviderSwitch switchProvider;

  public ShelfListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
