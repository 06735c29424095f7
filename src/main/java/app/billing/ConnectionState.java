/*
 * Mutable holder of one connected flag, false until set.
 */
package app.billing;

public final class ConnectionState {

    public boolean connected = false;
}
