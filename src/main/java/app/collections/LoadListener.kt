package app.collections

/** Told how many items a search result list holds once it has been filled. */
interface LoadListener {
    fun onLoadFinished(booksCount: Int)
}
