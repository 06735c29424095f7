/*
 * Immutable pair of long start and end offsets, stored as given with no check that start precedes
 * end.
 */
package app.playback.model;

public final class ByteRange {
    public static final int EMPTY = 0;
    public final long end;
    public final long start;

    static {
        new ByteRangeBuilder();
    }

    public ByteRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
