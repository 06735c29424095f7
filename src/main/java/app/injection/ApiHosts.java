/*
 * Holds two host names, in a fixed order, in a public array.
 */
package app.injection;

public final class ApiHosts {
  public static final String[] HOSTS = {"primary.example", "secondary.example"};
}
