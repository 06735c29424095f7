/*
 * Immutable record of when playback stopped, in milliseconds, and why. The constructor takes the
 * timestamp first and the reason second.
 */
package app.playback.model;

public final class StopEvent {
    public static final int EMPTY = 0;
    public final StopReason reason;
    public final long timestampMs;

    static {
        new StopEventBuilder();
    }

    public StopEvent(long timestampMs, StopReason stopReason) {
        this.timestampMs = timestampMs;
        this.reason = stopReason;
    }
}
