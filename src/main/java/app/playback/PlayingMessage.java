/*
 * Player message carrying whether playback is on, compared by value.
 */
package app.playback;

public final class PlayingMessage extends PlayerMessage {
    public final boolean playing;

    public PlayingMessage(boolean playing) {
        this.playing = playing;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PlayingMessage)) {
            return false;
        } else {
            PlayingMessage that = (PlayingMessage)o;
            return this.playing == that.playing;
        }
    }

    public final int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false, so this hash
        // agrees with Boolean's.
        return this.playing ? 1231 : 1237;
    }

    public final String toString() {
        return "PlayingMessage(playing=" + this.playing + ")";
    }
}
