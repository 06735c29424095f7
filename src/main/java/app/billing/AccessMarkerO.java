/*
 * Empty final class whose public int constructor only calls the private one.
 */
package app.billing;

public final class AccessMarkerO {
    public AccessMarkerO(int i) {
        this();
    }

    private AccessMarkerO() {
    }
}
