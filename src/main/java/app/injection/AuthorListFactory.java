/*
 * Holds only the ProviderSwitch that creates it, at fragment index 1.
 */
package app.injection;

public final class AuthorListFactory {
  public final ProviderSwitch switchProvider;

  public AuthorListFactory(ProviderSwitch switchProvider) {
    this.switchProvider = switchProvider;
  }
}
