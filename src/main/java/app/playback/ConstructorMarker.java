/*
 * Marker type whose public constructor ignores its int and calls the private one.
 */
package app.playback;

public final class ConstructorMarker {
    private ConstructorMarker() {}
    public ConstructorMarker(int i) {
        this();
    }
}
