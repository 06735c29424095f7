/*
 * Empty final class whose public int constructor only calls the private one.
 */
package app.billing;

public final class AccessMarkerJ {
    public AccessMarkerJ(int i) {
        this();
    }

    private AccessMarkerJ() {
    }
}
