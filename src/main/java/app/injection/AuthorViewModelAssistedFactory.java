package app.injection;

/**
 * Assisted factory of the author's books view model (AuthorViewModelFactory builds the model with
 * the author and product type): it holds the switch that made it, and through it the fragment
 * component whose data-source factory the model pages with.
 */
public final class AuthorViewModelAssistedFactory {
  public final ProviderSwitch component;

  public AuthorViewModelAssistedFactory(ProviderSwitch component) {
    this.component = component;
  }
}
