/*
 * LoadingState that carries a progress integer, with value equality on that integer alone.
 */
package app.chapters;

import app.player.listener.StringFormatter;

public final class Downloading extends LoadingState {
    public final int progress;

    public Downloading(int progress) {
        this.progress = progress;
    }

    public final boolean equals(Object obj) {
        return this == obj || ((obj instanceof Downloading) && this.progress == ((Downloading) obj).progress);
    }

    public final int hashCode() {
        // The progress value itself serves as the hash, which matches equals comparing only
        // progress.
        return this.progress;
    }

    public final String toString() {
        return StringFormatter.formatWithInt(this.progress, "Downloading(progress=", ")");
    }
}
