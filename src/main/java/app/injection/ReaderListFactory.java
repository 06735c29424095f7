/*
 * Holds only the ProviderSwitch that creates it, at fragment index 8.
 */
package app.injection;

public final class ReaderListFactory {
  public final ProviderSwitch switchProvider;

  public ReaderListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
