/*
 * Mutable holder for a start and an end time, both zero by default.
 */
package app.playback.model;

public final class TimeRangeBuilder {
    public long start = 0;
    public long end = 0;
}
