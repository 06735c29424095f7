/*
 * Mutable holder for a TimeRange, null until assigned.
 */
package app.playback.model;

public final class PositionBuilder {
    public TimeRange position = null;
}
