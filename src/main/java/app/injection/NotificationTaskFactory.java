package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the service component through it.
 */
public final class NotificationTaskFactory {
  public final ProviderSwitch switchProvider;

  public NotificationTaskFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
