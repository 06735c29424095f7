package app.chapters;

/**
 * LoadingState with no fields of its own. Unlike Downloading, it carries no progress.
 */
public final class NotDownloadingState extends LoadingState {
}
