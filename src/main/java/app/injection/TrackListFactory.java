/*
 * Holds only the ProviderSwitch that creates it, at fragment index 19.
 */
package app.injection;

public final class TrackListFactory {
  public final ProviderSwitch switchProvider;

  public TrackListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
