/*
 * Minimal playback contract: ask whether playback is running, and start it.
 */
package app.ads;

public interface PlayerControls {
    public boolean isPlaying();
    public void start();
}
