/*
 * Player message carrying one book id and compared by value, so two instances are equal exactly
 * when their bookId values match.
 */
package app.playback;

import app.player.listener.StringFormatter;

public final class PlaybackEndMessage extends PlayerMessage {
    public final int bookId;

    public PlaybackEndMessage(int bookId) {
        this.bookId = bookId;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PlaybackEndMessage)) {
            return false;
        } else {
            PlaybackEndMessage that = (PlaybackEndMessage)o;
            return this.bookId == that.bookId;
        }
    }

    public final int hashCode() {
        // The id itself is the hash, which keeps equal messages in the same bucket.
        return this.bookId;
    }

    public final String toString() {
        return StringFormatter.format(this.bookId, "PlaybackEndMessage(bookId=", ")");
    }
}
