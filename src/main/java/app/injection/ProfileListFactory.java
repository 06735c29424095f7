package app.injection;

/**
 * Keeps the ProviderSwitch that created it and reaches the components through it.
 */
public final class ProfileListFactory {
  public final ProviderSwitch switchProvider;

  public ProfileListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }

  /**
   * The switch, under the name the recommendations paging reads (component.singletonComponent).
   */
  public ProviderSwitch getComponent() {
    return switchProvider;
  }
}
