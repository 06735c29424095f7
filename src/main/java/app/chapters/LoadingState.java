package app.chapters;

/**
 * Download state of the book on the player screen: Downloading, NotDownloadingState or
 * DownloadFailedState.
 */
public abstract class LoadingState {}
