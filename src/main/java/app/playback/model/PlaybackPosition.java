/*
 * Immutable wrapper around one TimeRange, which the constructor stores as passed.
 */
package app.playback.model;

public final class PlaybackPosition {
    public static final int EMPTY = 0;
    public final TimeRange range;

    static {
        new PositionBuilder();
    }

    public PlaybackPosition(TimeRange timeRange) {
        this.range = timeRange;
    }
}
