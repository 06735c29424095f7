/*
 * Empty final class whose public int constructor only calls the private one.
 */
package app.billing;

public final class AccessMarkerK {
    public AccessMarkerK(int i) {
        this();
    }

    private AccessMarkerK() {
    }
}
