/*
 * Holds only the ProviderSwitch that creates it, at fragment index 3.
 */
package app.injection;

public final class CollectionListFactory {
  public final ProviderSwitch switchProvider;

  public CollectionListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
