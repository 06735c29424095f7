/*
 * Service-side progress listener factory, made at service index 2, that only hands back the
 * ProviderSwitch it was built with.
 */
package app.injection;

public final class NotificationTaskFactory implements ProgressListenerFactory {
  public final ProviderSwitch switchProvider;

  public NotificationTaskFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }

  @Override
  public ProviderSwitch getDelegate() {
    return switchProvider;
  }
}
