/*
 * Mutable holder for a start and an end value, both zero by default.
 */
package app.playback.model;

public final class ByteRangeBuilder {
    public long start = 0;
    public long end = 0;
}
