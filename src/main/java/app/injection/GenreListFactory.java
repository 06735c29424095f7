/*
 * Holds only the ProviderSwitch that creates it, at fragment index 2.
 */
package app.injection;

public final class GenreListFactory {
  public final ProviderSwitch switchProvider;

  public GenreListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
