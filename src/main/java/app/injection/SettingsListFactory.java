/*
 * Holds only the ProviderSwitch that creates it, at fragment index 15.
 */
package app.injection;

public final class SettingsListFactory {
  public final ProviderSwitch switchProvider;

  public SettingsListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
