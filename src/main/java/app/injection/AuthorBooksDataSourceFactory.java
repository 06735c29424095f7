package app.injection;

/**
 * The author's books paging factory that AuthorBooksViewModel holds: it reaches the API through
 * the singleton component of the switch that made it.
 */
public final class AuthorBooksDataSourceFactory {
  public final ProviderSwitch component;

  public AuthorBooksDataSourceFactory(ProviderSwitch component) {
    this.component = component;
  }
}
