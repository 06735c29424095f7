package app.support;

/**
 * Log tags that the playback and data-source code names.
 */
public final class LogTags {
    public static final String TAG = "Mirelia";
    public static final String DEFAULT_TAG = "Mirelia";
    public static final String audio = "audio";

    private LogTags() {
    }
}
