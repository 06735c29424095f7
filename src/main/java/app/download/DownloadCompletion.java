/*
 * Immutable download result with success and notEnoughSpace flags and a progress value, compared
 * by value on all three.
 */
package app.download;

import app.player.listener.StringFormatter;

public final class DownloadCompletion {
    public final boolean success;
    public final boolean notEnoughSpace;
    public final int progress;

    /**
     * Progress comes first here, although it is the last field in equals, hashCode and toString.
     */
    public DownloadCompletion(int progress, boolean success, boolean notEnoughSpace) {
        this.success = success;
        this.notEnoughSpace = notEnoughSpace;
        this.progress = progress;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DownloadCompletion)) {
            return false;
        }
        DownloadCompletion downloadCompletion = (DownloadCompletion) obj;
        if (this.success != downloadCompletion.success) {
            return false;
        }
        if (this.notEnoughSpace != downloadCompletion.notEnoughSpace) {
            return false;
        }
        return this.progress == downloadCompletion.progress;
    }

    public final int hashCode() {
        // Booleans hash as 1231 or 1237 and are folded with 31; success true, notEnoughSpace false
        // and progress 50 give (1231*31+1237)*31+50 = 1221388.
        return ((((this.success ? 1231 : 1237) * 31) + (this.notEnoughSpace ? 1231 : 1237)) * 31) + this.progress;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("DownloadCompletion(success=");
        sb.append(this.success);
        sb.append(", notEnoughSpace=");
        sb.append(this.notEnoughSpace);
        sb.append(", progress=");
        return StringFormatter.buildWithInt(sb, ")", this.progress);
    }
}
