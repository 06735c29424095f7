/*
 * Holds only the ProviderSwitch that creates it, at fragment index 11.
 */
package app.injection;

public final class DownloadListFactory {
  public final ProviderSwitch switchProvider;

  public DownloadListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
