/*
 * Empty final class whose public int constructor only calls the private one.
 */
package app.billing;

public final class AccessMarkerI {
    public AccessMarkerI(int i) {
        this();
    }

    private AccessMarkerI() {
    }
}
