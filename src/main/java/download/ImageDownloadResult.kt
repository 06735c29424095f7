package download

/** How one cover image download of DownloadManager ended. */
enum class ImageDownloadResult {
    SUCCESS,
    FAILED,
}
