/*
 * Holds only the ProviderSwitch that creates it, at fragment index 0.
 */
package app.injection;

public final class BookListFactory {
  public final ProviderSwitch switchProvider;

  public BookListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
