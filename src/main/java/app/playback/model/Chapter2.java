/*
 * Immutable chapter record bundling a byte range, a raw segment list, a playback position and a
 * title. The constructor stores each reference as passed, so changes to the caller's list show
 * through segments.
 */
package app.playback.model;

import java.util.Collections;

import java.util.List;

public final class Chapter2 {
    public final ByteRange range;
    public final List segments;
    public final PlaybackPosition position;
    public final String title;

    public Chapter2(ByteRange range, List list, PlaybackPosition playbackPosition, String title) {
        this.range = range;
        this.segments = list;
        this.position = playbackPosition;
        this.title = title;
    }

    public static final int EMPTY = 0;

    static {
        Collections.unmodifiableList(new ChapterBuilder().segments);
    }
}
