/*
 * Mutable chapter fields with null range and position, an empty title and an empty segment list.
 */
package app.playback.model;

import java.util.ArrayList;

public final class ChapterBuilder {
    public ByteRange range = null;
    /**
     * Final, so the list can be filled but never replaced.
     */
    public final ArrayList segments = new ArrayList();
    public PlaybackPosition position = null;
    public String title = "";
}
