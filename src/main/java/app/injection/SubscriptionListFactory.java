/*
 * Holds only the ProviderSwitch that creates it, at fragment index 14.
 */
package app.injection;

public final class SubscriptionListFactory {
  public final ProviderSwitch switchProvider;

  public SubscriptionListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
