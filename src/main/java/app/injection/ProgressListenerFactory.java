package app.injection;

/**
 * Factory of the player's progress listener. Its creator builds the listener from the singleton
 * component that the delegate reaches.
 */
public interface ProgressListenerFactory {
  ProviderSwitch getDelegate();
}
