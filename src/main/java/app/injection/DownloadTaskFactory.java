/*
 * Holds only the ProviderSwitch that creates it, at service index 0.
 */
package app.injection;

public final class DownloadTaskFactory {
  public final ProviderSwitch switchProvider;

  public DownloadTaskFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
