/*
 * Immutable pair of long start and end times, stored as given with no ordering check.
 */
package app.playback.model;

public final class TimeRange {
    public static final int EMPTY = 0;
    public final long end;
    public final long start;

    static {
        new TimeRangeBuilder();
    }

    public TimeRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
