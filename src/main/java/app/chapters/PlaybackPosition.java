/*
 * Immutable pair of position and duration integers, with value equality on both.
 */
package app.chapters;

import app.support.GeneralUtils;

public final class PlaybackPosition {
    public final int position;
    public final int duration;

    public PlaybackPosition(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackPosition)) {
            return false;
        }
        PlaybackPosition playbackPosition = (PlaybackPosition) obj;
        if (this.position != playbackPosition.position) {
            return false;
        }
        return this.duration == playbackPosition.duration;
    }

    public final int hashCode() {
        // Hash is position*31 + duration; for example, position 3 with duration 10 gives 93 + 10 =
        // 103.
        return (this.position * 31) + this.duration;
    }

    public final String toString() {
        // formatIntPair receives both values and the three text pieces placed around them.
        return GeneralUtils.formatIntPair(this.position, this.duration, "Position(position=", ", duration=", ")");
    }
}
