/*
 * Holds only the ProviderSwitch that creates it, at fragment index 10.
 */
package app.injection;

public final class HistoryListFactory {
  public final ProviderSwitch switchProvider;

  public HistoryListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
